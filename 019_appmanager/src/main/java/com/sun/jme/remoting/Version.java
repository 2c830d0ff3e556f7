package com.sun.jme.remoting;

/**
 * A version made of dot-separated numbers, such as "1.2.3". The empty version has no numbers.
 * Missing trailing numbers count as 0 when versions are compared.
 */
public class Version implements SerializableObject
{
    private int[] numbers;

    /**
     * The empty version.
     */
    public Version()
    {
        numbers = new int[0];
    }

    /**
     * @throws IllegalArgumentException if the text is not numbers separated by dots
     */
    public Version(String version)
    {
        // The count is the number of dots plus one, so "1.2.3" gives 3 numbers. Empty text gives
        // one empty number, which is rejected below, so this constructor never yields the empty
        // version.
        int count = 1;
        for (int i = 0; i < version.length(); i++) {
            if (version.charAt(i) == '.') {
                count++;
            }
        }
        numbers = new int[count];
        int start = 0;
        for (int n = 0; n < count; n++) {
            int end = version.indexOf('.', start);
            if (end < 0) {
                end = version.length();
            }
            // An empty part, as in "1..2" or a leading or trailing dot, rejects the whole text.
            if (end == start) {
                throw new IllegalArgumentException("Invalid version: " + version);
            }
            for (int i = start; i < end; i++) {
                char c = version.charAt(i);
                if (c < '0' || c > '9') {
                    throw new IllegalArgumentException("Invalid version: " + version);
                }
                // Digits build the number left to right: "12" gives 1, then 1 * 10 + 2 = 12.
                numbers[n] = numbers[n] * 10 + (c - '0');
            }
            start = end + 1;
        }
    }

    /**
     * Returns -1, 0 or 1. The shorter version is padded with zeros, so "1.2" equals "1.2.0" and
     * "1.2" is below "1.2.1".
     */
    public int compareTo(Version other)
    {
        int length = Math.max(numbers.length, other.numbers.length);
        for (int i = 0; i < length; i++) {
            int a = i < numbers.length ? numbers[i] : 0;
            int b = i < other.numbers.length ? other.numbers[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    public boolean equals(Object o)
    {
        return (o instanceof Version) && compareTo((Version)o) == 0;
    }

    public int hashCode()
    {
        int hash = 0;
        int length = numbers.length;
        // Trailing zeros are skipped so that "1.2" and "1.2.0", which are equal, get the same
        // hash.
        while (length > 0 && numbers[length - 1] == 0) {
            length--;
        }
        for (int i = 0; i < length; i++) {
            hash = hash * 31 + numbers[i];
        }
        return hash;
    }

    /**
     * Trailing zeros are kept as parsed, but leading zeros are lost: "01.2" prints as "1.2".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numbers.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(numbers[i]);
        }
        return sb.toString();
    }

    /**
     * The count goes first, then each number. recvObject reads in this same order.
     */
    public void sendObject(DataSend dataSend) throws CommException
    {
        dataSend.sendInt(numbers.length);
        for (int i = 0; i < numbers.length; i++) {
            dataSend.sendInt(numbers[i]);
        }
    }

    public void recvObject(DataRecv dataRecv) throws CommException
    {
        numbers = new int[dataRecv.recvInt()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = dataRecv.recvInt();
        }
    }
}
