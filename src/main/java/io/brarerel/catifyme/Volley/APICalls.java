package io.brarerel.catifyme.Volley;

/**
 * Addresses on the cat picture web API. The base address is the "catapi.url" system property when
 * it is set, so a stand-in on this machine can take the API's place.
 */
public class APICalls {

    private static String baseURL() {
        return System.getProperty("catapi.url", "http://thecatapi.com/");
    }

    /**
     * Asks for num random pictures, answered as JSON: data.images.image[], each with an "id".
     */
    public static String URLGetCats(int num) {
        return baseURL() + "api/images/get?format=json&results_per_page=" + num;
    }

    public static String URLCatApiGet(String id) {
        return baseURL() + "api/images/get.php?id=" + id;
    }
}
