/*
 * Supplies fixed flags, identifier strings and resource lists for the app's ad and display code.
 * The flags and identifiers are compile-time constants. Each of the three list methods builds a
 * new ArrayList on every call, so a caller may shuffle, trim or reorder its copy without affecting
 * any other caller. The lists hold drawable resource ids or hex color strings in a fixed order, so
 * the same index always returns the same entry.
 */
package in.live.radiofm.remote.helper;

import in.live.radiofm.R;
import in.live.radiofm.remote.model.BannerAdsModel;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * As a static final String this constant is inlined into the classes that read it at compile
     * time, so changing it takes effect only after those classes are rebuilt.
     */
    public final static String TEST_DEVICE_ID = "5ca56fc3-36ab-4a39-9460-7f0687238616";
    /**
     * Both flags are false, and as static final constant expressions they let the compiler drop
     * any branch they guard in callers; flipping either one changes behavior only after a rebuild.
     */
    public final static boolean IS_ADD_FREE_VERSION = false;
    public final static boolean IS_TESTING_MODE = false;
    /**
     * An opaque identifier string that this class neither parses nor checks.
     */
    public final static String AD_TEST_ID = "8CC766FD3A44A42270577375A3666FFB";

    //Ad-Qureka

    public static List<BannerAdsModel> getQurekaBannersHome() {

        // Builds seven banner entries in a fixed order; a fresh list per call means a caller that
        // removes banners already shown does not empty the list for the next caller.
        List<BannerAdsModel> list = new ArrayList<>();
        // Every entry's first argument is 0, so the entries differ only by drawable id.
        list.add(new BannerAdsModel(0, R.drawable.ic_ad_qureka_banner_home_1));
        list.add(new BannerAdsModel(0, R.drawable.ic_ad_qureka_banner_home_2));
        list.add(new BannerAdsModel(0, R.drawable.ic_ad_qureka_banner_home_3));
        list.add(new BannerAdsModel(0, R.drawable.ic_ad_qureka_banner_home_4));
        list.add(new BannerAdsModel(0, R.drawable.ic_ad_qureka_banner_home_5));
        list.add(new BannerAdsModel(0, R.drawable.ic_ad_qureka_banner_home_6));
        list.add(new BannerAdsModel(0, R.drawable.ic_ad_qureka_banner_home_7));
        // Returned in insertion order, so index 0 is always the first banner added and index 6 the
        // last.
        return list;
    }


    /**
     * Returns 25 color strings, each a '#' followed by six hex digits; a caller indexing into it
     * needs an index from 0 to 24, for example index 15 gives "#db5000", the first entry after the
     * blank line.
     */
    public static List<String> getRandomColor() {
        List<String> list = new ArrayList<>();

        list.add("#fab73d");
        list.add("#012e67");
        list.add("#c43d16");
        list.add("#2b6684");
        list.add("#546ccf");
        list.add("#80a71a");
        list.add("#745582");
        list.add("#9885b2");
        list.add("#007f85");
        list.add("#cd9562");
        list.add("#d1466c");
        list.add("#5cc2b7");
        list.add("#e68d61");
        list.add("#c33124");
        list.add("#2a4a8b");

        // The blank line above only splits the source into groups of 15 and 10; this second group
        // continues the same list at index 15 and ends at index 24.
        list.add("#db5000");
        list.add("#6e6d7c");
        list.add("#6f4947");
        list.add("#b1d5fa");
        list.add("#887d8a");
        list.add("#775fab");
        list.add("#92785d");
        list.add("#c2ae7c");
        list.add("#1a1a1d");
        list.add("#d28e5f");

        // Returned in insertion order; the method itself draws no random value, so two calls give
        // equal lists.
        return list;

    }

    /**
     * Returns 149 drawable ids: gradients 1 through 99 at indexes 0 to 98, then gradients 1
     * through 50 again at indexes 99 to 148, so any index i of 99 or more gives the same drawable
     * as index i minus 99.
     */
    public static List<Integer> getGradientDrawable() {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.ic_light_gradient_1);
        list.add(R.drawable.ic_light_gradient_2);
        list.add(R.drawable.ic_light_gradient_3);
        list.add(R.drawable.ic_light_gradient_4);
        list.add(R.drawable.ic_light_gradient_5);
        list.add(R.drawable.ic_light_gradient_6);
        list.add(R.drawable.ic_light_gradient_7);
        list.add(R.drawable.ic_light_gradient_8);
        list.add(R.drawable.ic_light_gradient_9);
        list.add(R.drawable.ic_light_gradient_10);
        list.add(R.drawable.ic_light_gradient_11);
        list.add(R.drawable.ic_light_gradient_12);
        list.add(R.drawable.ic_light_gradient_13);
        list.add(R.drawable.ic_light_gradient_14);
        list.add(R.drawable.ic_light_gradient_15);
        list.add(R.drawable.ic_light_gradient_16);
        list.add(R.drawable.ic_light_gradient_17);
        list.add(R.drawable.ic_light_gradient_18);
        list.add(R.drawable.ic_light_gradient_19);
        list.add(R.drawable.ic_light_gradient_20);
        list.add(R.drawable.ic_light_gradient_21);
        list.add(R.drawable.ic_light_gradient_22);
        list.add(R.drawable.ic_light_gradient_23);
        list.add(R.drawable.ic_light_gradient_24);
        list.add(R.drawable.ic_light_gradient_25);
        list.add(R.drawable.ic_light_gradient_26);
        list.add(R.drawable.ic_light_gradient_27);
        list.add(R.drawable.ic_light_gradient_28);
        list.add(R.drawable.ic_light_gradient_29);
        list.add(R.drawable.ic_light_gradient_30);
        list.add(R.drawable.ic_light_gradient_31);
        list.add(R.drawable.ic_light_gradient_32);
        list.add(R.drawable.ic_light_gradient_33);
        list.add(R.drawable.ic_light_gradient_34);
        list.add(R.drawable.ic_light_gradient_35);
        list.add(R.drawable.ic_light_gradient_36);
        list.add(R.drawable.ic_light_gradient_37);
        list.add(R.drawable.ic_light_gradient_38);
        list.add(R.drawable.ic_light_gradient_39);
        list.add(R.drawable.ic_light_gradient_40);
        list.add(R.drawable.ic_light_gradient_41);
        list.add(R.drawable.ic_light_gradient_42);
        list.add(R.drawable.ic_light_gradient_43);
        list.add(R.drawable.ic_light_gradient_44);
        list.add(R.drawable.ic_light_gradient_45);
        list.add(R.drawable.ic_light_gradient_46);
        list.add(R.drawable.ic_light_gradient_47);
        list.add(R.drawable.ic_light_gradient_48);
        list.add(R.drawable.ic_light_gradient_49);
        list.add(R.drawable.ic_light_gradient_50);
        list.add(R.drawable.ic_light_gradient_51);
        list.add(R.drawable.ic_light_gradient_52);
        list.add(R.drawable.ic_light_gradient_53);
        list.add(R.drawable.ic_light_gradient_54);
        list.add(R.drawable.ic_light_gradient_55);
        list.add(R.drawable.ic_light_gradient_56);
        list.add(R.drawable.ic_light_gradient_57);
        list.add(R.drawable.ic_light_gradient_58);
        list.add(R.drawable.ic_light_gradient_59);
        list.add(R.drawable.ic_light_gradient_60);
        list.add(R.drawable.ic_light_gradient_61);
        list.add(R.drawable.ic_light_gradient_62);
        list.add(R.drawable.ic_light_gradient_63);
        list.add(R.drawable.ic_light_gradient_64);
        list.add(R.drawable.ic_light_gradient_65);
        list.add(R.drawable.ic_light_gradient_66);
        list.add(R.drawable.ic_light_gradient_67);
        list.add(R.drawable.ic_light_gradient_68);
        list.add(R.drawable.ic_light_gradient_69);
        list.add(R.drawable.ic_light_gradient_70);
        list.add(R.drawable.ic_light_gradient_71);
        list.add(R.drawable.ic_light_gradient_72);
        list.add(R.drawable.ic_light_gradient_73);
        list.add(R.drawable.ic_light_gradient_74);
        list.add(R.drawable.ic_light_gradient_75);
        list.add(R.drawable.ic_light_gradient_76);
        list.add(R.drawable.ic_light_gradient_77);
        list.add(R.drawable.ic_light_gradient_78);
        list.add(R.drawable.ic_light_gradient_79);
        list.add(R.drawable.ic_light_gradient_80);
        list.add(R.drawable.ic_light_gradient_81);
        list.add(R.drawable.ic_light_gradient_82);
        list.add(R.drawable.ic_light_gradient_83);
        list.add(R.drawable.ic_light_gradient_84);
        list.add(R.drawable.ic_light_gradient_85);
        list.add(R.drawable.ic_light_gradient_86);
        list.add(R.drawable.ic_light_gradient_87);
        list.add(R.drawable.ic_light_gradient_88);
        list.add(R.drawable.ic_light_gradient_89);
        list.add(R.drawable.ic_light_gradient_90);
        list.add(R.drawable.ic_light_gradient_91);
        list.add(R.drawable.ic_light_gradient_92);
        list.add(R.drawable.ic_light_gradient_93);
        list.add(R.drawable.ic_light_gradient_94);
        list.add(R.drawable.ic_light_gradient_95);
        list.add(R.drawable.ic_light_gradient_96);
        list.add(R.drawable.ic_light_gradient_97);
        list.add(R.drawable.ic_light_gradient_98);
        list.add(R.drawable.ic_light_gradient_99);
        // From here the order restarts at gradient 1, so a uniform pick over the whole list lands
        // on gradients 1 to 50 twice as often as on 51 to 99: each of the first 50 appears twice
        // among the 149 entries, each of the rest only once.
        list.add(R.drawable.ic_light_gradient_1);
        list.add(R.drawable.ic_light_gradient_2);
        list.add(R.drawable.ic_light_gradient_3);
        list.add(R.drawable.ic_light_gradient_4);
        list.add(R.drawable.ic_light_gradient_5);
        list.add(R.drawable.ic_light_gradient_6);
        list.add(R.drawable.ic_light_gradient_7);
        list.add(R.drawable.ic_light_gradient_8);
        list.add(R.drawable.ic_light_gradient_9);
        list.add(R.drawable.ic_light_gradient_10);
        list.add(R.drawable.ic_light_gradient_11);
        list.add(R.drawable.ic_light_gradient_12);
        list.add(R.drawable.ic_light_gradient_13);
        list.add(R.drawable.ic_light_gradient_14);
        list.add(R.drawable.ic_light_gradient_15);
        list.add(R.drawable.ic_light_gradient_16);
        list.add(R.drawable.ic_light_gradient_17);
        list.add(R.drawable.ic_light_gradient_18);
        list.add(R.drawable.ic_light_gradient_19);
        list.add(R.drawable.ic_light_gradient_20);
        list.add(R.drawable.ic_light_gradient_21);
        list.add(R.drawable.ic_light_gradient_22);
        list.add(R.drawable.ic_light_gradient_23);
        list.add(R.drawable.ic_light_gradient_24);
        list.add(R.drawable.ic_light_gradient_25);
        list.add(R.drawable.ic_light_gradient_26);
        list.add(R.drawable.ic_light_gradient_27);
        list.add(R.drawable.ic_light_gradient_28);
        list.add(R.drawable.ic_light_gradient_29);
        list.add(R.drawable.ic_light_gradient_30);
        list.add(R.drawable.ic_light_gradient_31);
        list.add(R.drawable.ic_light_gradient_32);
        list.add(R.drawable.ic_light_gradient_33);
        list.add(R.drawable.ic_light_gradient_34);
        list.add(R.drawable.ic_light_gradient_35);
        list.add(R.drawable.ic_light_gradient_36);
        list.add(R.drawable.ic_light_gradient_37);
        list.add(R.drawable.ic_light_gradient_38);
        list.add(R.drawable.ic_light_gradient_39);
        list.add(R.drawable.ic_light_gradient_40);
        list.add(R.drawable.ic_light_gradient_41);
        list.add(R.drawable.ic_light_gradient_42);
        list.add(R.drawable.ic_light_gradient_43);
        list.add(R.drawable.ic_light_gradient_44);
        list.add(R.drawable.ic_light_gradient_45);
        list.add(R.drawable.ic_light_gradient_46);
        list.add(R.drawable.ic_light_gradient_47);
        list.add(R.drawable.ic_light_gradient_48);
        list.add(R.drawable.ic_light_gradient_49);
        list.add(R.drawable.ic_light_gradient_50);

        // The list is returned in insertion order; this method adds no randomness of its own.
        return list;
    }

}
