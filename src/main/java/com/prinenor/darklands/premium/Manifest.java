package com.prinenor.darklands.premium;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission keeps the com.lorvelin.darklands prefix, not this package's name.
         */
        public static final String C2D_MESSAGE="com.lorvelin.darklands.permission.C2D_MESSAGE";
    }
}
