package app.listener;

import java.util.Random;

/**
 * State of the picture code drawn by SetAdminActivity.generateVerifyCode: the characters it picks
 * from, its random source, the last code and the drawing position of the current character.
 */
public final class VerifyCodeGenerator {
    /**
     * The 46 characters a code is made of. Look-alikes (0/O/o, 1/I/l/i) are left out, so a code can
     * be read off the picture.
     */
    public static final char[] CHARS = {
            '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm', 'n', 'p', 'q', 'r', 's', 't', 'u',
            'v', 'w', 'x', 'y', 'z',
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q'
    };

    /** Created on first use by SetAdminActivity.generateVerifyCode. */
    public static VerifyCodeGenerator instance;

    public final Random random = new Random();
    public String code;
    public int paddingLeft;
    public int paddingTop;
}
