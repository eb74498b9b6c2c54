/*
 * Groups named int constants into five nested holder classes, by resource kind: ids, drawables,
 * layouts, mask drawables and styles. Every field is a static final int set from a literal, so
 * each is a compile-time constant. javac copies the value into every class that reads it, which
 * means changing a number here takes effect only after those classes are recompiled too. Being
 * constants, they can serve as case labels in a switch statement. The outer and nested classes are
 * final, so they cannot be subclassed.
 */
package com.prilaren.resources;

public final class ResourceIds {
    /**
     * Twenty id constants, declared in ascending value order.
     */
    public static final class Ids {
        public static final int id_7f0a001c = 2131361820;
        public static final int id_7f0a001f = 2131361823;
        public static final int id_7f0a0020 = 2131361824;
        public static final int id_7f0a0021 = 2131361825;
        public static final int id_7f0a0036 = 2131361846;
        public static final int id_7f0a0037 = 2131361847;
        public static final int id_7f0a0038 = 2131361848;
        public static final int id_7f0a0039 = 2131361849;
        public static final int id_7f0a003a = 2131361850;
        public static final int id_7f0a003e = 2131361854;
        public static final int id_7f0a003f = 2131361855;
        public static final int id_7f0a0052 = 2131361874;
        public static final int id_7f0a0072 = 2131361906;
        public static final int id_7f0a0074 = 2131361908;
        public static final int id_7f0a0075 = 2131361909;
        public static final int id_7f0a007c = 2131361916;
        public static final int id_7f0a007d = 2131361917;
        public static final int id_7f0a007f = 2131361919;
        public static final int id_7f0a0089 = 2131361929;
        public static final int id_7f0a008a = 2131361930;
    }
    /**
     * Forty-eight drawable constants. Declaration order does not follow value order, so code must
     * pick them by name, never by position or by reflection order.
     */
    public static final class Drawables {
        public static final int icon_7f070068 = 2131165288;
        public static final int icon_7f0702ac = 2131165868;
        public static final int icon_7f07006f = 2131165295;
        public static final int icon_7f0702b1 = 2131165873;
        public static final int icon_7f070072 = 2131165298;
        public static final int icon_7f0702b6 = 2131165878;
        public static final int icon_7f070073 = 2131165299;
        public static final int icon_7f0702b7 = 2131165879;
        public static final int icon_7f07007c = 2131165308;
        public static final int icon_7f0702b8 = 2131165880;
        public static final int icon_7f07007d = 2131165309;
        public static final int icon_7f0702b9 = 2131165881;
        public static final int icon_7f070082 = 2131165314;
        public static final int icon_7f0702c0 = 2131165888;
        public static final int icon_7f070083 = 2131165315;
        public static final int icon_7f0702c1 = 2131165889;
        public static final int icon_7f070084 = 2131165316;
        public static final int icon_7f0702c2 = 2131165890;
        public static final int icon_7f070085 = 2131165317;
        public static final int icon_7f0702c3 = 2131165891;
        public static final int icon_7f0700af = 2131165359;
        public static final int icon_7f0702c6 = 2131165894;
        public static final int icon_7f0700d5 = 2131165397;
        public static final int icon_7f0702e2 = 2131165922;
        public static final int icon_7f0700eb = 2131165419;
        public static final int icon_7f070303 = 2131165955;
        public static final int icon_7f070170 = 2131165552;
        public static final int icon_7f070307 = 2131165959;
        public static final int icon_7f070174 = 2131165556;
        public static final int icon_7f070310 = 2131165968;
        public static final int icon_7f0701ba = 2131165626;
        public static final int icon_7f070318 = 2131165976;
        public static final int icon_7f070204 = 2131165700;
        public static final int icon_7f070319 = 2131165977;
        public static final int icon_7f07020c = 2131165708;
        public static final int icon_7f070321 = 2131165985;
        public static final int icon_7f07020e = 2131165710;
        public static final int icon_7f070333 = 2131166003;
        public static final int icon_7f07021e = 2131165726;
        public static final int icon_7f070338 = 2131166008;
        public static final int icon_7f070273 = 2131165811;
        public static final int icon_7f07033b = 2131166011;
        public static final int icon_7f07028d = 2131165837;
        public static final int icon_7f070341 = 2131166017;
        public static final int icon_7f07028e = 2131165838;
        public static final int icon_7f070291 = 2131165841;
        public static final int icon_7f0702a9 = 2131165865;
        public static final int icon_7f0702aa = 2131165866;
    }
    /**
     * Four layout constants, in ascending value order.
     */
    public static final class Layouts {
        public static final int layout_7f0d007d = 2131558525;
        public static final int layout_7f0d0092 = 2131558546;
        public static final int layout_7f0d0093 = 2131558547;
        public static final int layout_7f0d00c8 = 2131558600;
    }
    /**
     * FIRST and SECOND differ by one, but THIRD is not the next value, so THIRD cannot be derived
     * from FIRST by an offset; each must be referenced by name.
     */
    public static final class MaskDrawables {
        public static final int FIRST = 2131099819;
        public static final int SECOND = 2131099820;
        public static final int THIRD = 2131100160;
    }
    /**
     * The only style constant.
     */
    public static final class Styles {
        public static final int style_7f0e00ab = 2131624107;
    }
}
