/*
 * Holds two byte arrays, encoded data and a public key, each copied from the leading bytes of a
 * possibly larger buffer.
 */
package com.heytap.smarthome.quickconfig;

public class PrivisionVendorData {
    public byte[] encodeData;
    public byte[] publicKey;

    /**
     * Only the first length bytes of each source are copied. A length above the source's size
     * makes arraycopy throw, and a length of 0 gives an empty array.
     */
    public PrivisionVendorData(byte[] encodeData, int encodeDataLength, byte[] publicKey, int publicKeyLength) {
        this.encodeData = new byte[encodeDataLength];
        System.arraycopy(encodeData, 0, this.encodeData, 0, encodeDataLength);
        this.publicKey = new byte[publicKeyLength];
        System.arraycopy(publicKey, 0, this.publicKey, 0, publicKeyLength);
    }

    /**
     * The getters and setters hand over the stored array itself, so changes made by a caller show
     * up in this object.
     */
    public byte[] getEncodeData() {
        return this.encodeData;
    }

    public byte[] getPublicKey() {
        return this.publicKey;
    }

    public void setEncodeData(byte[] encodeData) {
        this.encodeData = encodeData;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }
}
