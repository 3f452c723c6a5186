/*
 * Gson fills the fields by their JSON names, so renaming a field breaks the mapping. data carries
 * the encrypted account string that the start-game step reads.
 */
package com.evredex.autologin;

/**
 * The answer of v1/purchase/get_start_game_token, filled by Gson from its JSON.
 */
public class OpenGameBean {
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String accountCipher;

        public String getAccountCipher() {
            return accountCipher;
        }
    }
}
