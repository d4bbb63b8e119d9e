package com.lanrato.riversdk.manifest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;

public class ManifestReader {
    private static final byte[] EMPTY_BYTES = new byte[0];
    private final byte[] buffer;
    private byte[] pendingLine;
    private int position;
    private int limit;

    /**
     * The array is kept, not copied. Reading covers only bytes in [pos, pos + byteCount).
     */
    public ManifestReader(byte[] bytes, int pos, int byteCount) {
        this.buffer = bytes;
        this.position = pos;
        this.limit = pos + byteCount;
    }

    public ManifestReader(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }


    /**
     * Reads the next logical line (continuation lines joined) and returns it as a
     * UTF-8 string. Returns null if there is no more input.
     */
    private String readLogicalLine() {
        byte[] bytes = readLogicalBytes();
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return "";
        }
        // Lines are joined as bytes before decoding, so a UTF-8 character split across a
        // continuation still decodes correctly.
        return new String(bytes,StandardCharsets.UTF_8);
    }

    /**
     * pendingLine holds the one-line lookahead. A null value means nothing is carried. EMPTY_BYTES
     * means a blank line was seen and must be returned next as a section end. Any other value is a
     * physical line that begins the next logical line.
     */
    private byte[] readLogicalBytes() {
        if (this.pendingLine != null && this.pendingLine.length == 0) {
            this.pendingLine = null;
            return EMPTY_BYTES;
        }

        byte[] bytes = readRawLine();
        if (bytes == null) {
            if (pendingLine != null) {
                // EOF as a terminator
                byte[] result = pendingLine;
                this.pendingLine = null;
                return result;
            }
            return null;
        }
        // The empty line ends the carried line now, then comes back as a blank on the next call.
        if (bytes.length == 0) {
            if (pendingLine != null) {
                // An empty line means the carried logical line is complete
                byte[] result = pendingLine;
                this.pendingLine = EMPTY_BYTES;
                return result;
            }
            return EMPTY_BYTES;
        }

        if (pendingLine != null) {
            if (bytes.length != 0 && bytes[0] == ' ') {
                // Continuation, drops the leading space
                byte[] carried = pendingLine;
                this.pendingLine = null;
                // No return here: the joined line still goes through the loop below to pick up
                // further continuation lines.
                bytes = concat(carried, bytes, 1, bytes.length - 1);
                // Continue process after "bytes" changed.
            } else {
                // Stop carrying after a new physical line
                byte[] result = pendingLine;
                this.pendingLine = bytes;
                return result;
            }
        }

        // Continuation logic: append following lines that start with a space.
        byte[] next;
        // This reads one physical line past the logical line, so position always runs ahead of
        // what has been returned.
        while ((next = readRawLine()) != null) {
            if (next.length == 0) {
                pendingLine = EMPTY_BYTES;
                break;
            }
            if (next[0] != ' ') {
                pendingLine = next;
                break;
            }
            // Continuation, drops the leading space
            bytes = concat(bytes, next, 1, next.length - 1);
        }

        return bytes;
    }

    /**
     * Returns the bytes up to but not including the next "\r\n", "\r" or "\n".
     */
    private byte[] readRawLine() {
        // At or past the limit there is no line, and null signals end of input.
        final int startPosition = this.position;
        if (startPosition >= this.limit) {
            return null;
        }

        int newlineIndex = -1, newlinePosition = -1;
        for (int i = startPosition; i < limit; i++) {
            byte b = buffer[i];
            if (b == '\r') {
                newlineIndex = i;
                //if next is also '\n'
                newlinePosition = (i + 1 < limit) ? ((buffer[i + 1] != '\n') ? i + 1 : i + 2) : i + 1;
                break;
            } else if (b == '\n') {
                newlineIndex = i;
                newlinePosition = i + 1;
                break;
            }
        }
        // Input ending without a newline yields the remaining bytes as the last line.
        if (newlineIndex == -1) {
            newlineIndex = newlinePosition = limit;
        }
        // Position after reading this line.
        this.position = newlinePosition;

        return (newlineIndex == startPosition) ? EMPTY_BYTES :
                Arrays.copyOfRange(buffer, startPosition, newlineIndex);
    }

    /**
     * Returns a list containing the sections of the MANIFEST.
     * <p>
     * If the MANIFEST is empty, the returned list is empty.</p>
     */
    public List<Section> readSections() {
        List<Section> list = new ArrayList<Section>();
        Section section;
        while ((section = readSection()) != null) {
            list.add(section);
        }
        return list;
    }

    /**
     * Reads the next section from this manifest. Returns null if there are no
     * more sections.
     */
    public Section readSection() {
        int startPos;
        String nameLine;
        do {
            // startPos is taken again for each skipped blank line, so leading blanks are not
            // counted in the section.
            startPos = position;
            nameLine = readLogicalLine();
            if (nameLine == null) {
                // No more sections
                return null;
            }
            // to skip over multiple empty lines
        } while (nameLine.length() == 0);
        List<Attribute> attributes = new ArrayList<Attribute>();
        attributes.add(parseAttribute(nameLine));
        // Add each attribute
        String line;
        while ((line = readLogicalLine()) != null) {
            if (line.length() == 0) {
                // Section finished at a blankline
                break;
            }
            attributes.add(parseAttribute(line));
        }
        // The size spans from the first name line through the terminating blank line, or to end of
        // input.
        return new Section(startPos, position - startPos, attributes);
    }

    private static Attribute parseAttribute(String line) {
        // Splits at the first ": ", so values may contain it. "Name: a: b" gives name "Name" and
        // value "a: b". A line without ": " becomes a name with an empty value.
        int sep = line.indexOf(": ");
        if (sep == -1) {
            return new Attribute(line, "");
        }
        return new Attribute(line.substring(0, sep), line.substring(sep + 2));
    }

    /**
     * end is a byte count, not an index. concat([A,B], [' ',C,D], 1, 2) gives [A,B,C,D].
     */
    private static byte[] concat(byte[] a, byte[] b, int start, int end) {
        byte[] newBuffer = new byte[a.length + end];
        System.arraycopy(a, 0, newBuffer, 0, a.length);
        System.arraycopy(b, start, newBuffer, a.length, end);
        return newBuffer;
    }

    /**
     * A single manifest attribute.
     * <p>
     * Entries are described in MANIFESTS in the form {@code "Name: Value"} which
     * this class is able to read and contains this tuple.</p>
     */
    public static class Attribute {

        private final String name;
        private final String value;

        /**
         * Constructs a new {@code Attribute} with the specified {@code name}
         * and {@code value}.
         */
        public Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Returns the attribute key for the entry.
         */
        public String getName() {
            return name;
        }

        /**
         * Returns the attribute value for the entry.
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * A section of a MANIFEST.
     * <p>
     * Sections are described in MANIFESTS as a set of attributes. This class holds
     * the attributes in an unmodifiable copy of the supplied {@code List} and thus
     * maintains their order. If {@code Name} is the first attribute, it is
     * remembered for convenience.</p>
     */
    public static class Section {

        private final int startOffset;
        private final int sizeBytes;

        private final List<Attribute> attributes;
        private final String name;

        /**
         * Creates a {@code Section} using the specified attributes.
         */
        public Section(int startOffset, int sizeBytes, List<Attribute> attributes) {
            this.startOffset = startOffset;
            this.sizeBytes = sizeBytes;
            // Add name if any
            String n = null;
            // Only a first attribute called Name (case-insensitive) sets the name. A Name
            // attribute later in the section leaves getName() null, though getAttribute still
            // finds it.
            if (!attributes.isEmpty()) {
                Attribute firstAttribute = attributes.get(0);
                // Name should come first
                if ("Name".equalsIgnoreCase(firstAttribute.getName())) {
                    n = firstAttribute.getValue();
                }
            }
            this.name = n;
            this.attributes = Collections.unmodifiableList(new ArrayList<Attribute>(attributes));
        }

        /**
         * Returns the list of attributes defined by the {@code Section}.
         */
        public List<Attribute> getAttributes() {
            return attributes;
        }

        /**
         * Returns the {@code Name:} attribute value for this {@code Section} or
         * {@code null} if no {@code Name} attribute is defined.
         */
        public String getName() {
            return name;
        }

        /**
         * Returns the size of the {@code Section} in bytes.
         */
        public int getSizeBytes() {
            return sizeBytes;
        }

        /**
         * Returns the {@code Section} start in bytes (offset from start of
         * MANIFEST).
         */
        public int getStartOffset() {
            return startOffset;
        }

        public String getAttribute(Attributes.Name attributeName) {
            return getAttribute(attributeName.toString());
        }


        /**
         * Returns the named attribute from this section or null if no attribute found.
         */
        public String getAttribute(String name) {
            // Names are matched case-insensitively. When a name repeats, the first occurrence
            // wins.
            for (Attribute attribute : attributes) {
                if (attribute.getName().equalsIgnoreCase(name)) {
                    return attribute.getValue();
                }
            }
            return null;
        }
    }

}
