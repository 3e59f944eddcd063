/*
 * Hand-written readers and writers for three protobuf messages, built directly on CodedInputStream
 * and CodedOutputStream. DiscoveryReq is only built and serialized. DiscoveryResp and SetupResp
 * are only parsed. Both parsers go through readFields, which walks the tags and lets a lambda
 * store each known field into a fresh message object. Fields missing from the wire keep proto3
 * defaults: zero, an empty string or empty bytes.
 */
package com.heytap.smarthome.quickconfig;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * The quick setup messages that travel in Wi-Fi vendor IEs, in protobuf wire format:
 * <pre>
 * message DiscoveryReq  { int32 capability = 1; }
 * message DiscoveryResp { int32 capability = 1; string pid = 2; Status status = 3;
 *                         bytes vendor_data = 4; bytes random = 5; bytes vendor_pid = 6;
 *                         enum Status { UNKNOWN = 0; NEED_BIND = 1; ALREADY_BIND = 2; } }
 * message SetupResp     { oneof code { Result result = 1; int32 status = 2; }
 *                         enum Result { SUCCESS = 0; FAIL = 1; } }
 * </pre>
 */
public final class QuickSetup {
    private QuickSetup() {
    }

    /**
     * Called once per tag; the callee must consume that field's value, or the next readTag starts
     * in the middle of it.
     */
    private interface FieldReader {
        void read(CodedInputStream in, int tag) throws IOException;
    }

    /** Hands each field of a message to the reader, in wire order. */
    private static void readFields(byte[] bytes, FieldReader reader) throws InvalidProtocolBufferException {
        try {
            CodedInputStream in = CodedInputStream.newInstance(bytes);
            // readTag returns 0 at the end of the input, which ends the loop, so an empty array
            // parses to a message with all defaults.
            for (int tag; (tag = in.readTag()) != 0; ) {
                reader.read(in, tag);
            }
        } catch (InvalidProtocolBufferException e) {
            throw e;
        } catch (IOException e) {
            // Any other read error is rethrown as the protobuf parse exception, so callers only
            // handle one exception type.
            throw new InvalidProtocolBufferException(e);
        }
    }

    public static final class DiscoveryReq {
        private final int capability;

        private DiscoveryReq(int capability) {
            this.capability = capability;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public int getCapability() {
            return capability;
        }

        public byte[] toByteArray() {
            // The size is computed exactly: zero, the proto3 default, is not written and gives an
            // empty array. Capability 1 takes 2 bytes, one tag byte and one value byte. A negative
            // value is sign-extended to a 10-byte varint, giving 11 bytes.
            byte[] bytes = new byte[capability == 0 ? 0 : CodedOutputStream.computeInt32Size(1, capability)];
            try {
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                if (capability != 0) {
                    out.writeInt32(1, capability);
                }
                // Checks that the writes filled the precomputed array exactly.
                out.checkNoSpaceLeft();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes;
        }

        public static final class Builder {
            private int capability;

            public Builder setCapability(int capability) {
                this.capability = capability;
                return this;
            }

            public DiscoveryReq build() {
                return new DiscoveryReq(capability);
            }
        }
    }

    public static final class DiscoveryResp {
        private int capability;
        private String pid = "";
        private int status;
        private ByteString vendorData = ByteString.EMPTY;
        private ByteString random = ByteString.EMPTY;
        private ByteString vendorPid = ByteString.EMPTY;

        public enum Status {
            UNKNOWN, NEED_BIND, ALREADY_BIND, UNRECOGNIZED
        }

        public static DiscoveryResp parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            DiscoveryResp resp = new DiscoveryResp();
            readFields(bytes, (in, tag) -> {
                // The low 3 bits of a tag are the wire type, and the rest is the field number. If
                // a field appears twice, the later value replaces the earlier one.
                switch (tag >>> 3) {
                    case 1: resp.capability = in.readInt32(); break;
                    // Rejects a pid that is not valid UTF-8 with a parse exception.
                    case 2: resp.pid = in.readStringRequireUtf8(); break;
                    case 3: resp.status = in.readEnum(); break;
                    case 4: resp.vendorData = in.readBytes(); break;
                    case 5: resp.random = in.readBytes(); break;
                    case 6: resp.vendorPid = in.readBytes(); break;
                    // Unknown field numbers are skipped by wire type, so newer senders with extra
                    // fields still parse.
                    default: in.skipField(tag);
                }
            });
            return resp;
        }

        public int getCapability() {
            return capability;
        }

        public String getPid() {
            return pid;
        }

        public Status getStatus() {
            // Raw values 0 to 2 map to the enum by ordinal; any other value, such as 5 or -1,
            // gives UNRECOGNIZED.
            return status >= 0 && status < Status.UNRECOGNIZED.ordinal() ? Status.values()[status] : Status.UNRECOGNIZED;
        }

        public ByteString getVendorData() {
            return vendorData;
        }

        public ByteString getRandom() {
            return random;
        }

        public ByteString getVendorPid() {
            return vendorPid;
        }
    }

    public static final class SetupResp {
        private CodeCase codeCase = CodeCase.CODE_NOT_SET;
        private int code;

        public enum CodeCase {
            RESULT, STATUS, CODE_NOT_SET
        }

        public enum Result {
            SUCCESS, FAIL, UNRECOGNIZED;

            public int getNumber() {
                return this == UNRECOGNIZED ? -1 : ordinal();
            }
        }

        public static SetupResp parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            SetupResp resp = new SetupResp();
            readFields(bytes, (in, tag) -> {
                switch (tag >>> 3) {
                    // Both oneof members set codeCase, so the member that comes last on the wire
                    // wins, as with a protobuf oneof.
                    case 1: resp.code = in.readEnum(); resp.codeCase = CodeCase.RESULT; break;
                    case 2: resp.code = in.readInt32(); resp.codeCase = CodeCase.STATUS; break;
                    default: in.skipField(tag);
                }
            });
            return resp;
        }

        public CodeCase getCodeCase() {
            return codeCase;
        }

        /** The result, or SUCCESS (0) when the code is a status. */
        public Result getResult() {
            // CODE_NOT_SET also reads as SUCCESS, because the value falls back to 0.
            int value = codeCase == CodeCase.RESULT ? code : 0;
            // Only 0 and 1 map by ordinal; a result of 7 gives UNRECOGNIZED, whose number is -1.
            return value == 0 || value == 1 ? Result.values()[value] : Result.UNRECOGNIZED;
        }

        /** The status, or 0 when the code is a result. */
        public int getStatusValue() {
            return codeCase == CodeCase.STATUS ? code : 0;
        }
    }
}
