/*
 * Holds the base URLs and relative endpoint paths for the app's web calls. Callers join parentLink
 * with a path. Paths ending in "=" expect an id to be appended. The fields are public static and
 * not final, so any code can reassign them at runtime.
 */
package com.elvorix.mesjidku.string;

public class APIList {

    /**
     * Ends in "/", so each relative path below starts without one.
     */
    public static String parentLink = "https://api.example/mshjgsz/QIuhwrD/";

    /** Base URL of the Places web API (autocomplete/json, details/json), a setting like parentLink. */
    public static String placesLink = "https://maps.googleapis.com/maps/api/place/";

    /** Base URL that user_photo paths are appended to, a setting like parentLink. */
    public static String photoLink = "http://203.0.113.10/qwerty/mesjidku/gateway/gateway/public/";

    /**
     * Authentication paths use the "auth/" prefix; most other data paths use "api/".
     */
    public static String register = "auth/user_register";
    public static String signin = "auth/user_signin";

    public static String resetPass = "auth/recovery";

    public static String masjid = "api/list-mesjid";

    /**
     * Ends with "mesjid_id=", so the mosque id is appended directly, e.g. detailMasjid + 7.
     */
    public static String detailMasjid = "api/detail-mesjid?mesjid_id=";

    public static String berita = "api/news";
    /**
     * The same path as berita, with a query that sorts by popularity.
     */
    public static String beritaPop = "api/news?sort=popular";

    public static String detailBerita = "api/detail-news?news_id=";

    /**
     * A key value, not a path.
     */
    public static String apiKey = "YOUR_FCM_SERVER_KEY";

    /**
     * The update and edit paths take a sale or post id appended after "=".
     */
    public static String updateSaleKomunitas = "api/community/sale/update?sale_id=";
    public static String updatePostKomunitas = "api/community/post/update?post_id=";
    public static String getSaleUpdate = "api/community/sale/edit?sale_id=";
    public static String getPostUpdate = "api/community/post/edit?post_id=";

    /**
     * Paths for sending push notifications and adding comments to posts or sales.
     */
    public static String notifKomentar = "api/push-notif";
    public static String komenPost = "api/community/post/comment/add";
    public static String komenSale = "api/community/sale/comment/add";

    /**
     * List paths for comments, keyed by the post or sale id appended at the end.
     */
    public static String listKomentarPost = "api/community/post/comment?post_id=";
    public static String listKomentarSale = "api/community/sale/comment?sale_id=";

    public static String myProfile = "api/my_profile";

    public static String listNotif = "api/notif";
    public static String detailListNotif = "api/detail-notif?notif_id=";
    public static String unreadnotif = "api/notif/unread";

    public static String komunitasSaya = "api/community/joined";
    /**
     * Filters communities by the mosque id appended after "=".
     */
    public static String komunitasPerMasjid = "api/community/show?mesjid_id=";
    public static String listKomunitas = "api/community/list";
    public static String detailKomunitas = "api/community/detail?community_id=";

    public static String editProfile = "api/update-profile";

    public static String kasPerMasjid = "api/kas-mesjid?mesjid_id=";

    public static String kegiatan = "api/kegiatan-mesjid";
    public static String kegiatanPerMasjid = "api/kegiatan-mesjid?mesjid_id=";
    public static String detailKegiatan = "api/detail-kegiatan?kegiatan_id=";

    public static String khutbahPerMasjid = "api/khutbah?mesjid_id=";

    public static String loadMember = "api/community/all-members?community_id=";

    public static String doa_hadist = "api/doa-hadist";
    public static String detailDoa = "api/doa-hadist/detail?id=";

    public static String authSosmed = "auth/signin_social_media";

    /**
     * A separate path from notifKomentar for broadcasting to all users.
     */
    public static String notifTopic = "api/push-notif-all";

    public static String faq = "api/faq";

    public static String banner = "api/banner/show";

    public static String detailUstadz = "api/detail-ustadz?ustadz_id=";

    /**
     * join and unjoin are paths without query parameters.
     */
    public static String joinKomunitas = "api/community/join";
    public static String unjoinKomunitas = "api/community/unjoin";

    /**
     * Like the other id-suffixed paths, it needs the community id appended.
     */
    public static String listPostJual = "api/community/all-post-sale?community_id=";
}
