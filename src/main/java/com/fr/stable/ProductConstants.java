package com.fr.stable;

import java.io.File;

/**
 * Constants of the product: contact for registration and the per-user home folder.
 */
public final class ProductConstants {

    /** Mail address that registration questions go to. */
    public static final String BUSINESS_EMAIL = "business@example.com";

    /** Page where a licence is applied for. */
    public static final String REGISTER_URL = "https://www.example.com/register";

    /** Name of the per-user folder under the user's home. */
    private static final String ENV_HOME_NAME = ".ReportServer";

    private ProductConstants() {
    }

    /**
     * @return the per-user folder of the product (not created here), under the user's home
     */
    public static String getEnvHome() {
        // Read again on each call, so a later change to the user.home property is seen. For a home
        // of /home/u this gives /home/u/.ReportServer.
        return new File(System.getProperty("user.home"), ENV_HOME_NAME).getAbsolutePath();
    }
}
