package com.brirolin.module.camera.webrtc.utils;

/**
 * Reads the type (host, srflx, prflx, relay) and the address of an ICE candidate from its text
 * form, e.g. "0:0:candidate:1 1 udp 2122260223 192.168.1.2 51234 typ host ...".
 */
public class IceCandidateParser {
    private String candidateType = "";
    private String connectionAddress = "";

    public void parser(String candidate) {
        if (candidate == null) {
            return;
        }
        int start = candidate.indexOf("candidate:");
        if (start < 0) {
            return;
        }
        String[] fields = candidate.substring(start).trim().split("\\s+");
        // candidate:foundation component protocol priority ip port typ type ...
        if (fields.length >= 8 && "typ".equals(fields[6])) {
            connectionAddress = fields[4] + ":" + fields[5];
            candidateType = fields[7];
        }
    }

    public String getCandidateType() {
        return candidateType;
    }

    public String getConnectionAddress() {
        return connectionAddress;
    }
}
