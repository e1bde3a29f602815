package com.kwai.allin.ad;

/**
 * Supplied by the game: tells ADApi.loadAdByScene which channel, ad type and slot serve a scene.
 */
public interface SceneListener {

    /**
     * The ad for this scene, or null when the scene has none.
     */
    Info getInfo(String scene);

    class Info {
        public String channel;
        public int adType;
        /**
         * An empty slot id is filled from the registered params of the channel.
         */
        public String slotId;

        public Info(String channel, int adType, String slotId) {
            this.channel = channel;
            this.adType = adType;
            this.slotId = slotId;
        }
    }
}
