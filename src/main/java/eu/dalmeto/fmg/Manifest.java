/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package eu.dalmeto.fmg;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "eu.dalmeto.fmg.permission.C2D_MESSAGE";
    }
}
