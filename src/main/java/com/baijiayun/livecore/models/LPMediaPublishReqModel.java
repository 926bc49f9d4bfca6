/*
 * Built on the client and serialized by Gson into the room server request, with each field sent
 * under its SerializedName key. definitions lists every capture option the publisher offers.
 * specialCustomer, udpForeignProxy and tcpForeignProxy are primitives, so they are written even
 * when never set, as 0. linkType and each definition's VideoDefinition go out as enum values.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Request for a publish address, sent to the room server. preferredCDN is set only when a CDN
 * was chosen, so it is otherwise left out of the JSON.
 */
public class LPMediaPublishReqModel extends LPResRoomModel {
    /**
     * Each entry becomes a JSON object holding the definition and the size, fps, bitrate and
     * audio_codec numbers of one LPMediaPublishReqDefinitionModel.
     */
    @SerializedName("definitions")
    public List<LPMediaPublishReqDefinitionModel> definitions;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    @SerializedName("session")
    public String session;
    @SerializedName("special_customer")
    public int specialCustomer;
    @SerializedName("udp_foreign_proxy")
    public int udpForeignProxy;
    @SerializedName("tcp_foreign_proxy")
    public int tcpForeignProxy;
    @SerializedName("ms_config")
    public Map<Object, Object> msConfig;
    @SerializedName("user_number")
    public String userNumber;
    @SerializedName("preferred_cdn")
    public String preferredCDN;

    /**
     * One capture definition the publisher offers: size, frame rate, bit rate (kbps) and audio
     * codec.
     */
    public static class LPMediaPublishReqDefinitionModel {
        @SerializedName("definition")
        public LPConstants.VideoDefinition definition;
        @SerializedName("width")
        public int width;
        @SerializedName("height")
        public int height;
        @SerializedName("fps")
        public int fps;
        @SerializedName("bitrate")
        public int bitrate;
        @SerializedName("audio_codec")
        public int audioCodec;

        /**
         * Sets every field in one call. For example, (definition, 1280, 720, 15, 1000, codec)
         * offers a 1280x720 stream at 15 fps and 1000 kbps.
         */
        public LPMediaPublishReqDefinitionModel(LPConstants.VideoDefinition definition, int width, int height, int fps, int bitrate, int audioCodec) {
            this.definition = definition;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.audioCodec = audioCodec;
        }

        @Override
        public String toString() {
            return "LPMediaPublishReqDefinitionModel{" +
                    "definition=" + definition +
                    ", width=" + width +
                    ", height=" + height +
                    ", fps=" + fps +
                    ", bitrate=" + bitrate +
                    '}';
        }
    }
}
