// Stand-in for the ads SDK's ad request and its builder; it carries nothing.
package adrequests;

public class AdLoadRequest {
    public AdLoadRequest(AdRequestBuilder builder) {
    }

    public static class AdRequestBuilder {
    }
}
