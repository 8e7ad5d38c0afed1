/*
 * Computes the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters; digestMiddle
 * first splices a salt into the input. digest resets the state, update buffers bytes and runs
 * processBlock on each full 64-byte block, and finish pads the message and appends its bit length.
 * 32-bit words are carried in longs and only their low 32 bits matter: adds, ands, ors and xors
 * never carry high bits downward, and the rotation casts to int first. An instance keeps mutable
 * state, so it must not serve two threads at once.
 */
package com.brivenor.brother.common;

import java.io.UnsupportedEncodingException;

public class Md5
{
    /* Constants for MD5Transform routine.*/

    static final int S11 = 7;

    /**
     * Together with S11 above, these are the left-rotation amounts; each round cycles its four
     * values over its 16 steps.
     */
    static final int S12 = 12;

    static final int S13 = 17;

    static final int S14 = 22;

    static final int S21 = 5;

    static final int S22 = 9;

    static final int S23 = 14;

    static final int S24 = 20;

    static final int S31 = 4;

    static final int S32 = 11;

    static final int S33 = 16;

    static final int S34 = 23;

    static final int S41 = 6;

    static final int S42 = 10;

    static final int S43 = 15;

    static final int S44 = 21;

    /**
     * *state 128-bit state (ABCD)
     */
    private long state[];

    /*
     * number of bits, modulo 2^64
     */
    private long count[];

    /**
     * Holds the partial block left between update calls; the number of valid bytes is derived from
     * count rather than stored.
     */
    private byte buffer[];

    /**
     * bytes digest
     */
    private byte digestBytes[];

    /**
     * string digest
     */
    public String digest;

    /**
     * finish appends a prefix of this array, 1 to 64 bytes long: one byte with only the top bit
     * set, then zeros.
     */
    static final byte PADDING[];

    // padding, padding [0] = 128;

    static
    {
        PADDING = new byte[64];
        // -128 is that top-bit byte in signed form.
        PADDING[0] = -128;
    }

    /**
     * 构造方法 md5对象的初始化
     */
    public Md5()
    {
        // state holds the four chaining words, and count holds the message length in bits as a low
        // word and a high word.
        state = new long[4];
        count = new long[2];
        buffer = new byte[64];
        digestBytes = new byte[16];
    }

    /**
     * MD5编码
     * 
     * @param input
     *            需要MD5编码的字符串
     * @return 编码结果指纹
     */
    public String digest(String input) throws UnsupportedEncodingException
    {
        // Resetting first lets one instance digest many strings. The stale buffer needs no
        // clearing, because update only reads bytes written since the reset.
        initState();
        byte[] bytes = input.getBytes("UTF-8");
        update(bytes, bytes.length);
        finish();
        digest = "";
        // Each byte becomes two uppercase hex characters. The field digest keeps the uppercase
        // form, while the return value is lowercased.
        for (int i = 0; i < 16; i++)
        {
            digest += toHex(digestBytes[i]);
        }
        return digest.toLowerCase();
    }

    /** 在前5个字符之后插入盐值，再计算md5 */
    public static String digestMiddle(String pwd,String salt) throws UnsupportedEncodingException
    {
        // pwd needs at least 5 characters, or substring throws StringIndexOutOfBoundsException.
        // For example, "abcdefgh" with salt "XY" is hashed as "abcdeXYfgh".
        String str = pwd.substring(0, 5) + salt + pwd.substring(5);
        String res = new Md5().digest(str);
        return res;
    }
    
    /**
     * 初始化状态和计数
     */
    private void initState()
    {
        count[0] = 0;
        count[1] = 0;
        // Load magic initialization constants.
        state[0] = 0x67452301;
        // These two values exceed Integer.MAX_VALUE, so the L suffix keeps them positive; only
        // their low 32 bits are used in either case.
        state[1] = 0xefcdab89L;
        state[2] = 0x98badcfeL;
        state[3] = 0x10325476;
    }

    /**
     * 更新块数据
     * 
     * @param buffer
     *            块数据
     */
    private void processBlock(byte buffer[])
    {
        long a = 0L, b = 0L, c = 0L, d = 0L;
        long[] x = new long[16];
        // The steps work on copies of the state and add the result back at the end, so state
        // changes only after all 64 steps.
        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];
        // The 64 bytes become 16 little-endian words, x[0] to x[15].
        decodeBytes(x, buffer, 64);
        // Round 1
        a = ffStep(a, b, c, d, x[0], S11, 0xd76aa478L); /* 1 */
        d = ffStep(d, a, b, c, x[1], S12, 0xe8c7b756L); /* 2 */
        c = ffStep(c, d, a, b, x[2], S13, 0x242070dbL); /* 3 */
        b = ffStep(b, c, d, a, x[3], S14, 0xc1bdceeeL); /* 4 */
        a = ffStep(a, b, c, d, x[4], S11, 0xf57c0fafL); /* 5 */
        d = ffStep(d, a, b, c, x[5], S12, 0x4787c62aL); /* 6 */
        c = ffStep(c, d, a, b, x[6], S13, 0xa8304613L); /* 7 */
        b = ffStep(b, c, d, a, x[7], S14, 0xfd469501L); /* 8 */
        a = ffStep(a, b, c, d, x[8], S11, 0x698098d8L); /* 9 */
        d = ffStep(d, a, b, c, x[9], S12, 0x8b44f7afL); /* 10 */
        c = ffStep(c, d, a, b, x[10], S13, 0xffff5bb1L); /* 11 */
        b = ffStep(b, c, d, a, x[11], S14, 0x895cd7beL); /* 12 */
        a = ffStep(a, b, c, d, x[12], S11, 0x6b901122L); /* 13 */
        d = ffStep(d, a, b, c, x[13], S12, 0xfd987193L); /* 14 */
        c = ffStep(c, d, a, b, x[14], S13, 0xa679438eL); /* 15 */
        b = ffStep(b, c, d, a, x[15], S14, 0x49b40821L); /* 16 */
        // Round 2
        a = ggStep(a, b, c, d, x[1], S21, 0xf61e2562L); /* 17 */
        // Round 1 used the words in order with ff. Round 2, which began one line above, starts at
        // x[1], steps by 5 modulo 16 (1, 6, 11, 0, ...) and mixes with gg. Each step updates a, d,
        // c and b in turn.
        d = ggStep(d, a, b, c, x[6], S22, 0xc040b340L); /* 18 */
        c = ggStep(c, d, a, b, x[11], S23, 0x265e5a51L); /* 19 */
        b = ggStep(b, c, d, a, x[0], S24, 0xe9b6c7aaL); /* 20 */
        a = ggStep(a, b, c, d, x[5], S21, 0xd62f105dL); /* 21 */
        d = ggStep(d, a, b, c, x[10], S22, 0x2441453L); /* 22 */
        c = ggStep(c, d, a, b, x[15], S23, 0xd8a1e681L); /* 23 */
        b = ggStep(b, c, d, a, x[4], S24, 0xe7d3fbc8L); /* 24 */
        a = ggStep(a, b, c, d, x[9], S21, 0x21e1cde6L); /* 25 */
        d = ggStep(d, a, b, c, x[14], S22, 0xc33707d6L); /* 26 */
        c = ggStep(c, d, a, b, x[3], S23, 0xf4d50d87L); /* 27 */
        b = ggStep(b, c, d, a, x[8], S24, 0x455a14edL); /* 28 */
        a = ggStep(a, b, c, d, x[13], S21, 0xa9e3e905L); /* 29 */
        d = ggStep(d, a, b, c, x[2], S22, 0xfcefa3f8L); /* 30 */
        c = ggStep(c, d, a, b, x[7], S23, 0x676f02d9L); /* 31 */
        b = ggStep(b, c, d, a, x[12], S24, 0x8d2a4c8aL); /* 32 */
        // Round 3
        a = hhStep(a, b, c, d, x[5], S31, 0xfffa3942L); /* 33 */
        // Round 3 starts at x[5], steps by 3 (5, 8, 11, 14, 1, ...) and mixes with hh.
        d = hhStep(d, a, b, c, x[8], S32, 0x8771f681L); /* 34 */
        c = hhStep(c, d, a, b, x[11], S33, 0x6d9d6122L); /* 35 */
        b = hhStep(b, c, d, a, x[14], S34, 0xfde5380cL); /* 36 */
        a = hhStep(a, b, c, d, x[1], S31, 0xa4beea44L); /* 37 */
        d = hhStep(d, a, b, c, x[4], S32, 0x4bdecfa9L); /* 38 */
        c = hhStep(c, d, a, b, x[7], S33, 0xf6bb4b60L); /* 39 */
        b = hhStep(b, c, d, a, x[10], S34, 0xbebfbc70L); /* 40 */
        a = hhStep(a, b, c, d, x[13], S31, 0x289b7ec6L); /* 41 */
        d = hhStep(d, a, b, c, x[0], S32, 0xeaa127faL); /* 42 */
        c = hhStep(c, d, a, b, x[3], S33, 0xd4ef3085L); /* 43 */
        b = hhStep(b, c, d, a, x[6], S34, 0x4881d05L); /* 44 */
        a = hhStep(a, b, c, d, x[9], S31, 0xd9d4d039L); /* 45 */
        d = hhStep(d, a, b, c, x[12], S32, 0xe6db99e5L); /* 46 */
        c = hhStep(c, d, a, b, x[15], S33, 0x1fa27cf8L); /* 47 */
        b = hhStep(b, c, d, a, x[2], S34, 0xc4ac5665L); /* 48 */
        // Round 4
        a = iiStep(a, b, c, d, x[0], S41, 0xf4292244L); /* 49 */
        // Round 4 starts at x[0], steps by 7 (0, 7, 14, 5, ...) and mixes with ii.
        d = iiStep(d, a, b, c, x[7], S42, 0x432aff97L); /* 50 */
        c = iiStep(c, d, a, b, x[14], S43, 0xab9423a7L); /* 51 */
        b = iiStep(b, c, d, a, x[5], S44, 0xfc93a039L); /* 52 */
        a = iiStep(a, b, c, d, x[12], S41, 0x655b59c3L); /* 53 */
        d = iiStep(d, a, b, c, x[3], S42, 0x8f0ccc92L); /* 54 */
        c = iiStep(c, d, a, b, x[10], S43, 0xffeff47dL); /* 55 */
        b = iiStep(b, c, d, a, x[1], S44, 0x85845dd1L); /* 56 */
        a = iiStep(a, b, c, d, x[8], S41, 0x6fa87e4fL); /* 57 */
        d = iiStep(d, a, b, c, x[15], S42, 0xfe2ce6e0L); /* 58 */
        c = iiStep(c, d, a, b, x[6], S43, 0xa3014314L); /* 59 */
        b = iiStep(b, c, d, a, x[13], S44, 0x4e0811a1L); /* 60 */
        a = iiStep(a, b, c, d, x[4], S41, 0xf7537e82L); /* 61 */
        d = iiStep(d, a, b, c, x[11], S42, 0xbd3af235L); /* 62 */
        c = iiStep(c, d, a, b, x[2], S43, 0x2ad7d2bbL); /* 63 */
        b = iiStep(b, c, d, a, x[9], S44, 0xeb86d391L); /* 64 */
        // These sums may grow past 32 bits; only the low 32 bits reach the digest.
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    /**
     * 对块数据更新，一块块更新
     * 
     * @param input
     *            输入数据
     * @param length
     *            输入数据长度
     */
    private void update(byte input[], int length)
    {
        int index = 0;
        byte[] buf = new byte[64];
        int offset = 0;
        // count[0] holds bits, so shifting right by 3 gives bytes, and masking with 0x3f gives how
        // many bytes already wait in buffer. After 10 bytes, index is 10.
        index = (int) (count[0] >>> 3) & 0x3f;
        // The bit length is added to count[0]. If the sum came out smaller than the amount added,
        // it wrapped, and a carry goes to count[1].
        if ((count[0] += length << 3) < (length << 3))
        {
            count[1]++;
        }
        // count[1] also receives the part of length times 8 that lies above the low 32 bits.
        count[1] += length >>> 29;
        int partLen = 64 - index;
        // When the input can finish a block, buffer is topped up and processed, and every further
        // whole block is processed straight from input. For example, with 10 bytes waiting and
        // length 100, 54 bytes fill the block, no second whole block fits, and 46 bytes remain.
        if (length >= partLen)
        {
            copyBytes(buffer, input, index, 0, partLen);
            processBlock(buffer);
            for (; partLen + 63 < length; partLen += 64)
            {
                copyBytes(buf, input, 0, partLen, 64);
                processBlock(buf);
            }
            index = 0;
            offset = partLen;
        }
        // The tail, or all of the input if no block was completed, is stored after the bytes
        // already waiting.
        copyBytes(buffer, input, index, offset, length - offset);
    }

    /**
     * 结尾处理
     */
    private void finish()
    {
        byte[] bits = new byte[8];
        // The length is encoded before padding, because the two update calls below advance count.
        encodeLongs(bits, count, 8);
        int index = (int) (count[0] >>> 3) & 0x3f;
        // Padding brings the length to 56 modulo 64, so the 8 length bytes end a block. A 3-byte
        // message gets 53 pad bytes and fills one block; a 60-byte message gets 60 pad bytes and
        // fills two.
        int padLen = index < 56 ? 56 - index : 120 - index;
        update(PADDING, padLen);
        update(bits, 8);
        // The four words of state become 16 little-endian bytes, with a's bytes first.
        encodeLongs(digestBytes, state, 16);
    }

    // +++++++++++++++++++++++++++++++++++++++
    // Individual operation steps are defined
    // +++++++++++++++++++++++++++++++++++++++

    /**
     * Transformations for rounds 1, 2, 3, and 4 Rotation is separate from
     * addition to prevent recomputation.
     */
    private long ffStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += ff(b, c, d) + x + ac;
        // The int cast makes the rotation work within 32 bits and drops any high bits; with s of
        // 7, the top 7 bits wrap to the bottom. The int result then sign-extends back into the
        // long.
        a = (int) a << s | (int) a >>> (32 - s);
        a += b;
        return a;
    }

    /**
     * ggStep, hhStep and iiStep repeat ffStep's add, rotate and add, and differ only in the mixing
     * function.
     */
    private long ggStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += gg(b, c, d) + x + ac;
        a = (int) a << s | (int) a >>> (32 - s);
        a += b;
        return a;
    }

    private long hhStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += hh(b, c, d) + x + ac;
        a = (int) a << s | (int) a >>> (32 - s);
        a += b;
        return a;
    }

    private long iiStep(long a, long b, long c, long d, long x, long s, long ac)
    {
        a += ii(b, c, d) + x + ac;
        a = (int) a << s | (int) a >>> (32 - s);
        a += b;
        return a;
    }

    /**
     * MD5_FF(b,c,d) = F(b,c,d) = MD5_F(b,c,d) = (b AND c) OR ((NOT b) AND d)
     */
    private long ff(long b, long c, long d)
    {
        return (b & c) | (~b & d);
    }

    /**
     * MD5_GG(b, c, d) = MD5_F(d, b, c) = (b AND d) OR ((NOT d) AND c)
     */
    private long gg(long b, long c, long d)
    {
        return (b & d) | (c & ~d);
    }

    /**
     * MD5_HH(b,c,d) = MD5_G(b,c,d) = (b XOR c) XOR d
     */
    private long hh(long b, long c, long d)
    {
        return b ^ c ^ d;
    }

    /**
     * MD5_II(b,c,d) = MD5_H(b,c,d) = c XOR (b OR (NOT d))
     */
    private long ii(long b, long c, long d)
    {
        return c ^ (b | ~d);
    }

    /**
     * 字节拷贝
     * 
     * @param dest
     *            目标source字节
     * @param src
     *            源source字节
     * @param destPos
     *            目标字节
     * @param srcPos
     *            源字节
     * @param n
     *            数据个数
     */
    private void copyBytes(byte dest[], byte src[], int destPos, int srcPos, int n)
    {
        // Only the arrays' own bounds are checked; the callers keep destPos plus n within 64 for
        // the block buffers.
        for (int i = 0; i < n; i++)
        {
            dest[destPos + i] = src[srcPos + i];
        }
    }

    /**
     * 将字节按小端序每4个解码为一个long
     */
    private void decodeBytes(long dst[], byte src[], int byteLen)
    {
        for (int i = 0, j = 0; j < byteLen; i++, j += 4)
        {
            // toUnsignedLong stops negative bytes from sign-extending. Bytes 0x01, 0x02, 0x03 and
            // 0x04 give 0x04030201.
            dst[i] = toUnsignedLong(src[j]) | toUnsignedLong(src[j + 1]) << 8 | toUnsignedLong(src[j + 2]) << 16 | toUnsignedLong(src[j + 3]) << 24;
        }
    }

    /**
     * 将long转换为字节
     * 
     * @param src
     *            源数据
     * @param dst
     *            目的数据
     * @param len
     *            长度
     */
    private void encodeLongs(byte dst[], long src[], int len)
    {
        for (int i = 0, j = 0; j < len; i++, j += 4)
        {
            // Only the low 32 bits of each long are written, least significant byte first.
            dst[j] = (byte) (src[i] & 0xff);
            dst[j + 1] = (byte) (src[i] >>> 8 & 255L);
            dst[j + 2] = (byte) (src[i] >>> 16 & 255L);
            dst[j + 3] = (byte) (src[i] >>> 24 & 255L);
        }
    }

    /**
     * byte转换为无符号的long型
     * 
     * @param byte1
     *            字节
     * @return 无符号Long型
     */
    public static long toUnsignedLong(byte byte1)
    {
        // Masking removes sign extension: -1 gives 255 and -128 gives 128, while non-negative
        // bytes are unchanged.
        return byte1 >= 0 ? byte1 : byte1 & 0xff;
    }

    /**
     * 16进制
     * 
     * @param buffer
     *            8位bitbyte
     * @return 两位大写十六进制字符串
     */
    public static String toHex(byte buffer)
    {
        char hexCodes[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
        char temp[] = new char[2];
        // The byte is promoted to int with sign extension, so the 0xf mask keeps the high nibble
        // in range. For example, -1 gives 15 and 15, which is "FF".
        temp[0] = hexCodes[buffer >>> 4 & 0xf];
        temp[1] = hexCodes[buffer & 0xf];
        return new String(temp);
    }
}
