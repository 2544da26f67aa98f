/*
 * Builds the full address of each web service by appending a fixed path to base when the method is
 * called, so a change to base, as the tests make, affects every later call. For example, a base
 * ending in "/" gives that base followed by "userdetails"; base must end with a slash.
 */
package elridex.akproductionsz;

public class WebServices {

    // The address of the web services: the system property webservices.base, this machine by default.
    static String base = System.getProperty("webservices.base", "http://localhost:8080/");

    public static String userdetailslink() {
        return base + "userdetails";
    }

    public static String redeemlink() {
        return base + "redeem";
    }

    public static String displaybalancelink() {
        return base + "displaybalance";
    }

    public static String walletblocklink() {
        return base + "walletblock";
    }

    public static String referralsdisplay() {
        return base + "referralsdisplay";
    }

    public static String levelonereferrallink() {
        return base + "levelonereferral";
    }

    public static String websitelink() {
        return base + "websitelink";
    }

    public static String websitebtnenabledlink() {
        return base + "websitebtnenabled";
    }

    public static String updatevisits() {
        return base + "updatevisits";
    }

    public static String addwallet() {
        return base + "addwallet";
    }
}
