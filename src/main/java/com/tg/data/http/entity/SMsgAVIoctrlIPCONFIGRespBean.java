package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A device's IP configuration, as reply 1123 carries it and request 1120 sets it: a little-endian
 * int DHCP flag followed by ip, netmask, gateway, dns1 and dns2, each a zero-padded 16-byte text.
 * The address fields hold the text without its padding.
 */
public class SMsgAVIoctrlIPCONFIGRespBean implements Parcelable {
    public static final int ADDRESS_SIZE = 16;
    public static final int RECORD_SIZE = 4 + ADDRESS_SIZE * 5;

    public int bDhcpEnabled;
    public byte[] ip = new byte[0];
    public byte[] netmask = new byte[0];
    public byte[] gateway = new byte[0];
    public byte[] dns1 = new byte[0];
    public byte[] dns2 = new byte[0];
    /** Bytes of the reply after the record, sent back unchanged. */
    public byte[] extra = new byte[0];

    public SMsgAVIoctrlIPCONFIGRespBean() {
    }

    /** Reads reply 1123; a reply shorter than the record gives null. */
    public static SMsgAVIoctrlIPCONFIGRespBean build(byte[] data) {
        if (data == null || data.length < RECORD_SIZE) {
            return null;
        }
        SMsgAVIoctrlIPCONFIGRespBean bean = new SMsgAVIoctrlIPCONFIGRespBean();
        bean.bDhcpEnabled = ByteBuffer.wrap(data, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        bean.ip = text(data, 4);
        bean.netmask = text(data, 4 + ADDRESS_SIZE);
        bean.gateway = text(data, 4 + ADDRESS_SIZE * 2);
        bean.dns1 = text(data, 4 + ADDRESS_SIZE * 3);
        bean.dns2 = text(data, 4 + ADDRESS_SIZE * 4);
        bean.extra = Arrays.copyOfRange(data, RECORD_SIZE, data.length);
        return bean;
    }

    private static byte[] text(byte[] data, int offset) {
        int end = offset;
        while (end < offset + ADDRESS_SIZE && data[end] != 0) {
            end++;
        }
        return Arrays.copyOfRange(data, offset, end);
    }

    private static void put(ByteBuffer buffer, String value) {
        byte[] field = new byte[ADDRESS_SIZE];
        if (value != null) {
            byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, ADDRESS_SIZE - 1));
        }
        buffer.put(field);
    }

    /** Request 1120 for these values. */
    public static byte[] parseContentEx(int dhcp, String ip, String netmask, String gateway, String dns1, String dns2) {
        ByteBuffer buffer = ByteBuffer.allocate(RECORD_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(dhcp);
        put(buffer, ip);
        put(buffer, netmask);
        put(buffer, gateway);
        put(buffer, dns1);
        put(buffer, dns2);
        return buffer.array();
    }

    /** Request 1120 for these values, keeping the bytes the device sent after the record. */
    public byte[] parseContent(int dhcp, String ip, String netmask, String gateway, String dns1, String dns2) {
        byte[] record = parseContentEx(dhcp, ip, netmask, gateway, dns1, dns2);
        byte[] result = Arrays.copyOf(record, record.length + extra.length);
        System.arraycopy(extra, 0, result, record.length, extra.length);
        return result;
    }

    private static byte[] bytes(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.US_ASCII);
    }

    public void setIp(String ip) {
        this.ip = bytes(ip);
    }

    public void setNetmask(String netmask) {
        this.netmask = bytes(netmask);
    }

    public void setGateway(String gateway) {
        this.gateway = bytes(gateway);
    }

    public void setDns1(String dns1) {
        this.dns1 = bytes(dns1);
    }

    public void setDns2(String dns2) {
        this.dns2 = bytes(dns2);
    }

    protected SMsgAVIoctrlIPCONFIGRespBean(Parcel in) {
        bDhcpEnabled = in.readInt();
        ip = in.createByteArray();
        netmask = in.createByteArray();
        gateway = in.createByteArray();
        dns1 = in.createByteArray();
        dns2 = in.createByteArray();
        extra = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bDhcpEnabled);
        dest.writeByteArray(ip);
        dest.writeByteArray(netmask);
        dest.writeByteArray(gateway);
        dest.writeByteArray(dns1);
        dest.writeByteArray(dns2);
        dest.writeByteArray(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SMsgAVIoctrlIPCONFIGRespBean> CREATOR = new Creator<SMsgAVIoctrlIPCONFIGRespBean>() {
        @Override
        public SMsgAVIoctrlIPCONFIGRespBean createFromParcel(Parcel in) {
            return new SMsgAVIoctrlIPCONFIGRespBean(in);
        }

        @Override
        public SMsgAVIoctrlIPCONFIGRespBean[] newArray(int size) {
            return new SMsgAVIoctrlIPCONFIGRespBean[size];
        }
    };
}
