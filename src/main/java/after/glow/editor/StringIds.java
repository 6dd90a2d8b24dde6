package after.glow.editor;

/**
 * String resource ids of type 0x07, all offset from 0x7f070000 (2131165184). Only
 * notificationTitle and notificationText carry readable names. The rest keep the hex of their
 * value as the name, and declaration order is unsorted. Every value must be unique, or two names
 * would read the same string.
 */
public final class StringIds {
    /**
     * Worked number: entry 0x1bb (443) added to 2131165184 gives 2131165627.
     */
    public static final int string_7f0701bb = 2131165627;
    public static final int string_7f070048 = 2131165256;
    public static final int string_7f070072 = 2131165298;
    public static final int string_7f070193 = 2131165587;
    public static final int string_7f07003c = 2131165244;
    public static final int string_7f070079 = 2131165305;
    public static final int string_7f07007c = 2131165308;
    public static final int string_7f070174 = 2131165556;
    public static final int string_7f07005f = 2131165279;
    public static final int string_7f070042 = 2131165250;
    public static final int string_7f07019c = 2131165596;
    public static final int string_7f070175 = 2131165557;
    public static final int string_7f07006e = 2131165294;
    public static final int string_7f07017b = 2131165563;
    public static final int string_7f070046 = 2131165254;
    public static final int string_7f070191 = 2131165585;
    public static final int string_7f07007e = 2131165310;
    public static final int string_7f070075 = 2131165301;
    public static final int string_7f070031 = 2131165233;
    public static final int string_7f0701ad = 2131165613;
    public static final int string_7f07002f = 2131165231;
    public static final int string_7f07007b = 2131165307;
    public static final int string_7f07016a = 2131165546;
    public static final int string_7f07009a = 2131165338;
    public static final int string_7f0701c1 = 2131165633;
    public static final int string_7f070043 = 2131165251;
    public static final int string_7f070077 = 2131165303;
    public static final int string_7f07004f = 2131165263;
    public static final int string_7f070049 = 2131165257;
    public static final int string_7f070073 = 2131165299;
    public static final int string_7f070040 = 2131165248;
    public static final int string_7f070051 = 2131165265;
    public static final int string_7f070178 = 2131165560;
    public static final int string_7f070052 = 2131165266;
    /**
     * Second half of the ticker text built by C2DMReceiver as "title: text". Its value is the base
     * plus 152 (0x98). That is 0x7f070098, an entry that no other field here uses.
     */
    public static final int notificationText = 2131165336;
    public static final int string_7f070198 = 2131165592;
    public static final int string_7f07019e = 2131165598;
    /**
     * First half of the notification ticker text in C2DMReceiver. Its value is the base plus 5,
     * i.e. 0x7f070005. No other field here has that entry.
     */
    public static final int notificationTitle = 2131165189;
    public static final int string_7f0700aa = 2131165354;
    public static final int string_7f0701b3 = 2131165619;
    public static final int string_7f07019d = 2131165597;
    public static final int string_7f070070 = 2131165296;
    public static final int string_7f0700b6 = 2131165366;
    public static final int string_7f07005e = 2131165278;
    public static final int string_7f070032 = 2131165234;
    public static final int string_7f070078 = 2131165304;
    public static final int string_7f070060 = 2131165280;
    public static final int string_7f070080 = 2131165312;
    public static final int string_7f070084 = 2131165316;
    public static final int string_7f07018a = 2131165578;
    public static final int string_7f0701aa = 2131165610;
    public static final int string_7f07005d = 2131165277;
    public static final int string_7f0701c0 = 2131165632;
    public static final int string_7f070026 = 2131165222;
    public static final int string_7f070069 = 2131165289;
    public static final int string_7f070160 = 2131165536;
    public static final int string_7f070066 = 2131165286;
    public static final int string_7f07015f = 2131165535;
    public static final int string_7f07019b = 2131165595;
    public static final int string_7f070053 = 2131165267;
    public static final int string_7f0701b2 = 2131165618;
    public static final int string_7f070199 = 2131165593;
    public static final int string_7f070177 = 2131165559;
    public static final int string_7f07009b = 2131165339;
    public static final int string_7f07015b = 2131165531;
    public static final int string_7f070194 = 2131165588;
    public static final int string_7f07019a = 2131165594;
    public static final int string_7f07004a = 2131165258;
    public static final int string_7f07001e = 2131165214;
    public static final int string_7f070061 = 2131165281;
    public static final int string_7f07018c = 2131165580;
    public static final int string_7f070020 = 2131165216;
    public static final int string_7f070035 = 2131165237;
    public static final int string_7f070081 = 2131165313;
    public static final int string_7f0700c0 = 2131165376;
    public static final int string_7f070173 = 2131165555;
    public static final int string_7f070074 = 2131165300;
    public static final int string_7f07019f = 2131165599;
    public static final int string_7f070197 = 2131165591;
    public static final int string_7f070170 = 2131165552;
    public static final int string_7f07006a = 2131165290;
    public static final int string_7f070056 = 2131165270;
    public static final int string_7f070034 = 2131165236;
    public static final int string_7f07003e = 2131165246;
    public static final int string_7f07016f = 2131165551;
    public static final int string_7f07017a = 2131165562;
    public static final int string_7f07003b = 2131165243;
    public static final int string_7f07008b = 2131165323;
    public static final int string_7f070036 = 2131165238;
    public static final int string_7f070064 = 2131165284;
    public static final int string_7f0700ce = 2131165390;
    public static final int string_7f07003d = 2131165245;
    public static final int string_7f070023 = 2131165219;
    public static final int string_7f07003a = 2131165242;
    public static final int string_7f07004b = 2131165259;
    public static final int string_7f070050 = 2131165264;
    public static final int string_7f07018e = 2131165582;
    public static final int string_7f07018b = 2131165579;
    public static final int string_7f070176 = 2131165558;
    public static final int string_7f0701c2 = 2131165634;
    public static final int string_7f07005c = 2131165276;
    public static final int string_7f07007d = 2131165309;
    public static final int string_7f07006f = 2131165295;
    public static final int string_7f07006c = 2131165292;
    public static final int string_7f0701b4 = 2131165620;
    public static final int string_7f07004e = 2131165262;
    public static final int string_7f07008a = 2131165322;
    public static final int string_7f070044 = 2131165252;
    public static final int string_7f07006d = 2131165293;
    public static final int string_7f07003f = 2131165247;
    public static final int string_7f0700a9 = 2131165353;
    public static final int string_7f070055 = 2131165269;
    public static final int string_7f070076 = 2131165302;
    public static final int string_7f070030 = 2131165232;
    public static final int string_7f0701b6 = 2131165622;
    public static final int string_7f070022 = 2131165218;
    public static final int string_7f070071 = 2131165297;
    public static final int string_7f070054 = 2131165268;
    public static final int string_7f07006b = 2131165291;
    public static final int string_7f07001d = 2131165213;
    public static final int string_7f07007a = 2131165306;
    public static final int string_7f070192 = 2131165586;
    public static final int string_7f07001f = 2131165215;
    public static final int string_7f070033 = 2131165235;
}
