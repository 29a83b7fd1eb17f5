package ot.themworld_smartphone;

/**
 * Holds this app package's custom permission name for cloud to device messages.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission for cloud to device messaging.
         */
        public static final String C2D_MESSAGE = "ot.themworld_smartphone.permission.C2D_MESSAGE";
    }
}
