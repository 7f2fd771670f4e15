/*
 * Holds a server reply that carries speech-to-text settings: a key and host for the speech
 * service, ints that switch automatic transcription and its popup on or off, the chosen provider
 * and language, plan labels, and keys and endpoint settings for further services. The outer type
 * only wraps one AzureSpeechKeyData under data, which stays null until setData runs. Callers read
 * the settings through the getters on that inner object.
 */
package com.qy.viso.common.bean.http;

import com.qy.viso.common.net.HttpBaseResponse;

public class AzureSpeechKeyResponse extends HttpBaseResponse {


    private AzureSpeechKeyData data;

    public AzureSpeechKeyData getData() {
        return data;
    }

    public void setData(AzureSpeechKeyData data) {
        this.data = data;
    }

    /**
     * Declared without static, so each instance is tied to an enclosing AzureSpeechKeyResponse,
     * and code outside the outer class has to create one through an outer instance, as outer.new
     * AzureSpeechKeyData().
     */
    public  class AzureSpeechKeyData {


        /**
         * key : YOUR_SPEECH_KEY
         * host : southeastasia.stt.speech.microsoft.com
         * isOpen" : 0//0:表示自动转文字没开通,1:表示自动转文字开通,
         * isAutoTran : 0//，0:表示不自动转文字弹框，1:自动转文字弹框
         * provider : azure//所选语音提供商
         * lang : en//所选语言
         * vip : vip//所选服务商的付费VIP套餐
         * guest : guest//所选服务商的免费用户权限
         * grokKey : YOUR_GROK_KEY
         */

        private String key;
        private String host;
        /**
         * Both flags are plain ints, not booleans, and read 0 when never set, which the doc above
         * gives as the off case for each.
         */
        private int isOpen;
        private int isAutoTran;
        private String provider ;
        private String lang ;
        private String vip ;
        private String guest ;
        private String grokKey;
        /**
         * The bytePlus fields are not covered by the doc above; like the other String fields they
         * read null until their setters run.
         */
        private String bytePlusKey;
        private boolean isVip;
        private String bytePlusResourceId;
        private String bytePlusEndpoint;

        /**
         * The two setVip overloads share a name but write different fields: a String goes to vip
         * and is read by getVip(), a boolean goes to isVip and is read by isVip(), so calling one
         * leaves the other unchanged.
         */
        public void setVip(String vip) {
            this.vip = vip;
        }

        public void setVip(boolean vip) {
            this.isVip = vip;
        }

        public String getBytePlusEndpoint() {
            return bytePlusEndpoint;
        }

        public String getBytePlusKey() {
            return bytePlusKey;
        }

        public String getBytePlusResourceId() {
            return bytePlusResourceId;
        }

        public String getGrokKey() {
            return grokKey;
        }

        public String getGuest() {
            return guest;
        }

        public String getHost() {
            return host;
        }

        public int getIsAutoTran() {
            return isAutoTran;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public String getKey() {
            return key;
        }

        public String getLang() {
            return lang;
        }

        public String getProvider() {
            return provider;
        }

        public String getVip() {
            return vip;
        }

        public boolean isVip() {
            return isVip;
        }

        public void setBytePlusEndpoint(String bytePlusEndpoint) {
            this.bytePlusEndpoint = bytePlusEndpoint;
        }

        public void setBytePlusKey(String bytePlusKey) {
            this.bytePlusKey = bytePlusKey;
        }

        public void setBytePlusResourceId(String bytePlusResourceId) {
            this.bytePlusResourceId = bytePlusResourceId;
        }

        public void setGrokKey(String grokKey) {
            this.grokKey = grokKey;
        }

        public void setGuest(String guest) {
            this.guest = guest;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setIsAutoTran(int isAutoTran) {
            this.isAutoTran = isAutoTran;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        @Override
        public String toString() {
            // Only isVip and key appear in the text; every other field is left out.
            return "isVip " + isVip + ", key = " + key;
        }
    }
}
