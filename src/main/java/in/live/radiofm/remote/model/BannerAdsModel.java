package in.live.radiofm.remote.model;

/**
 * A house banner: a banner type (0 for the home-screen banners) and the drawable resource shown.
 */
public class BannerAdsModel {

    private int mBannerType;
    private int mBannerImageRes;

    public BannerAdsModel(int bannerType, int bannerImageRes) {
        this.mBannerType = bannerType;
        this.mBannerImageRes = bannerImageRes;
    }
}
