/*
 * Picks the server domain from two string resources and keeps the choice in preferences. getDomain
 * returns the stored domain, draws one at random when the stored value is the "default" marker,
 * and switches to the other domain when isTimeout is true.
 */
package in.live.radiofm.remote.helper;

import android.content.Context;

import in.live.radiofm.R;

import java.util.Random;

public class DomainHelper {

    public static final String PREFERENCE_DEFAULT_DOMAIN = "default";
    private static final int DOMAIN_1 = R.string.domain_1;
    private static final int DOMAIN_2 = R.string.domain_2;

    public static String getDomain(Context context, boolean isTimeout) {

        String url = PreferenceHelper.getDefaultDomain(context);
        if (url.equals(PREFERENCE_DEFAULT_DOMAIN)) {
            url = getRandomDomain(context);
        } else if (isTimeout) {
            url = getOtherDomain(context, url);
        }
        return url;
    }

    private static String getRandomDomain(Context context) {
        Random r = new Random();
        // nextInt(2) gives 0 or 1, so randomInt is 1 or 2 and the default branch is never reached.
        int randomInt = r.nextInt(2) + 1;

        String domain;
        switch (randomInt) {
            case 1:
                domain = context.getString(R.string.domain_1);
                break;
            case 2:
                domain = context.getString(R.string.domain_2);
                break;

            default:
                domain = context.getString(R.string.domain_1);

        }

        // Saving the pick makes later getDomain calls reuse it instead of drawing again.
        PreferenceHelper.setDefaultDomain(context, domain);

        return domain;
    }

    private static String getOtherDomain(Context context, String domain) {
        String domain1 = context.getString(DOMAIN_1);
        String domain2 = context.getString(DOMAIN_2);

        // Any stored value other than domain 1 switches to domain 1.
        if (domain.equals(domain1)) {
            domain = domain2;
        } else {
            domain = domain1;
        }
        PreferenceHelper.setDefaultDomain(context, domain);

        return domain;
    }

}
