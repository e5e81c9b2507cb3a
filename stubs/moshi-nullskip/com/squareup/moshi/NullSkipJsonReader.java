// Stand-in for NullSkipJsonReader, a JsonReader that Moshi itself lacks (com.squareup.moshi:moshi
// 1.15.1 has no such class); it sits in Moshi's package because JsonReader can only be subclassed
// there. It reads through another reader and leaves out every object member whose value is null,
// so the adapter behind it sees the member as absent (a Kotlin default applies instead of null).
package com.squareup.moshi;

import java.io.IOException;

import okio.BufferedSource;

public final class NullSkipJsonReader extends JsonReader {
    private final JsonReader delegate;
    /** A member name read ahead from the delegate, whose value is not null. */
    private String pendingName;
    /** A pending name turned into a string value by promoteNameToValue. */
    private String promotedName;

    public NullSkipJsonReader(JsonReader delegate) {
        super(delegate);
        this.delegate = delegate;
        sync();
    }

    /** Shares the delegate's path stack, so getPath() names the delegate's position. */
    private void sync() {
        stackSize = delegate.stackSize;
        scopes = delegate.scopes;
        pathNames = delegate.pathNames;
        pathIndices = delegate.pathIndices;
    }

    /** At a member name, reads names ahead, dropping each member whose value is null. */
    private void fillName() throws IOException {
        if (pendingName != null || promotedName != null) {
            return;
        }
        while (delegate.peek() == Token.NAME) {
            String name = delegate.nextName();
            if (delegate.peek() == Token.NULL) {
                delegate.nextNull();
                continue;
            }
            pendingName = name;
            break;
        }
        sync();
    }

    @Override
    public void beginArray() throws IOException {
        delegate.beginArray();
        sync();
    }

    @Override
    public void endArray() throws IOException {
        delegate.endArray();
        sync();
    }

    @Override
    public void beginObject() throws IOException {
        delegate.beginObject();
        sync();
    }

    @Override
    public void endObject() throws IOException {
        fillName();
        if (pendingName != null) {
            throw new JsonDataException("Expected END_OBJECT but was NAME at path " + getPath());
        }
        delegate.endObject();
        sync();
    }

    @Override
    public boolean hasNext() throws IOException {
        fillName();
        return pendingName != null || promotedName != null || delegate.hasNext();
    }

    @Override
    public Token peek() throws IOException {
        fillName();
        if (promotedName != null) {
            return Token.STRING;
        }
        return pendingName != null ? Token.NAME : delegate.peek();
    }

    @Override
    public String nextName() throws IOException {
        fillName();
        if (pendingName == null) {
            String name = delegate.nextName();
            sync();
            return name;
        }
        String name = pendingName;
        pendingName = null;
        return name;
    }

    @Override
    public int selectName(Options options) throws IOException {
        fillName();
        if (pendingName == null) {
            int index = delegate.selectName(options);
            sync();
            return index;
        }
        int index = options.strings().indexOf(pendingName);
        if (index != -1) {
            pendingName = null;
        }
        return index;
    }

    @Override
    public void skipName() throws IOException {
        fillName();
        if (pendingName == null) {
            delegate.skipName();
            sync();
        } else {
            pendingName = null;
        }
    }

    @Override
    public void promoteNameToValue() throws IOException {
        fillName();
        if (pendingName == null) {
            delegate.promoteNameToValue();
            sync();
        } else {
            promotedName = pendingName;
            pendingName = null;
        }
    }

    private String takePromoted() {
        String value = promotedName;
        promotedName = null;
        return value;
    }

    @Override
    public String nextString() throws IOException {
        if (promotedName != null) {
            return takePromoted();
        }
        String value = delegate.nextString();
        sync();
        return value;
    }

    @Override
    public int selectString(Options options) throws IOException {
        if (promotedName != null) {
            int index = options.strings().indexOf(promotedName);
            if (index != -1) {
                promotedName = null;
            }
            return index;
        }
        int index = delegate.selectString(options);
        sync();
        return index;
    }

    @Override
    public boolean nextBoolean() throws IOException {
        if (promotedName != null) {
            throw new JsonDataException("Expected a boolean but was " + takePromoted() + " at path " + getPath());
        }
        boolean value = delegate.nextBoolean();
        sync();
        return value;
    }

    @Override
    public <T> T nextNull() throws IOException {
        if (promotedName != null) {
            throw new JsonDataException("Expected null but was " + takePromoted() + " at path " + getPath());
        }
        T value = delegate.nextNull();
        sync();
        return value;
    }

    @Override
    public double nextDouble() throws IOException {
        if (promotedName != null) {
            String text = takePromoted();
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                throw new JsonDataException("Expected a double but was " + text + " at path " + getPath());
            }
        }
        double value = delegate.nextDouble();
        sync();
        return value;
    }

    @Override
    public long nextLong() throws IOException {
        if (promotedName != null) {
            String text = takePromoted();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                throw new JsonDataException("Expected a long but was " + text + " at path " + getPath());
            }
        }
        long value = delegate.nextLong();
        sync();
        return value;
    }

    @Override
    public int nextInt() throws IOException {
        if (promotedName != null) {
            String text = takePromoted();
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                throw new JsonDataException("Expected an int but was " + text + " at path " + getPath());
            }
        }
        int value = delegate.nextInt();
        sync();
        return value;
    }

    @Override
    public BufferedSource nextSource() throws IOException {
        if (promotedName != null) {
            return new okio.Buffer().writeUtf8("\"" + takePromoted().replace("\"", "\\\"") + "\"");
        }
        BufferedSource value = delegate.nextSource();
        sync();
        return value;
    }

    /** At a name, skips just the name, as Moshi's readers do; otherwise skips the value. */
    @Override
    public void skipValue() throws IOException {
        if (failOnUnknown()) {
            throw new JsonDataException("Cannot skip unexpected " + peek() + " at " + getPath());
        }
        if (promotedName != null) {
            promotedName = null;
            return;
        }
        if (pendingName != null) {
            pendingName = null;
            return;
        }
        delegate.skipValue();
        sync();
    }

    @Override
    public JsonReader peekJson() {
        if (pendingName != null || promotedName != null) {
            throw new IllegalStateException("peekJson is not supported after a member name was read ahead");
        }
        return new NullSkipJsonReader(delegate.peekJson());
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
