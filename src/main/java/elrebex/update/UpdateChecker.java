/*
 * checkForUpdates sends an asynchronous HTTP GET, searches the response lines for a
 * "latestversion=<number>" entry and stores it in latestVersion and updateAvailable. The
 * completion callback then hands this checker to the listener on the thread that finishes the
 * request. Until that callback runs, the getters return 0.0 and false. isNewerThanCurrent compares
 * the stored value with AppConstants.VERSION_NUMBER.
 */
package elrebex.update;

import elrebex.profile2.AppConstants;
import elrebex.profile2.ColumnSettings;
import elrebex.model.ApplicationProperties;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateChecker {
    
    private static final Logger LOGGER =  LoggerFactory.getLogger(UpdateChecker.class);
    
    private ColumnSettings settings;
    private double latestVersion = 0.0;

    private boolean updateAvailable;
    
    public UpdateChecker(Consumer<UpdateChecker> listener) {
        this.listener = listener;
        settings = ColumnSettings.getInstance();
    }
    
    private Consumer<UpdateChecker> listener;
    
    private void fetchLatestVersion() {
        ApplicationProperties prop = settings.getSettings();
        
        HttpClient.Builder clientBuilder = HttpClient.newBuilder();
        
        // A proxy is set only when it is enabled, the host is non-blank and a port is given;
        // otherwise the client's default routing is used.
        if (prop.isUseProxy() && prop.getProxyHost() != null && !prop.getProxyHost().isBlank() && prop.getProxyPort() != null) {
            clientBuilder = clientBuilder.proxy(ProxySelector.of(new InetSocketAddress(prop.getProxyHost(), prop.getProxyPort())));
        }
        
        HttpClient client = clientBuilder.followRedirects(HttpClient.Redirect.ALWAYS).build();
        
        String url = "https://www.updates.example/updatecheck.php?prog_id=9";
        
        HttpRequest request = HttpRequest.newBuilder().uri(URI.create(url)).build();
        client.sendAsync(request, HttpResponse.BodyHandlers.ofString()).thenApply(response -> response.body()).
        thenApply(body -> {
            // The whole line must match, with spaces allowed before "=" but not after it: "
            // latestversion=2.15" yields 2.15. A match such as "1.2.3" makes Double.valueOf throw,
            // which reaches whenComplete as an error. With no matching line the result is 0.0.
            Pattern pattern = Pattern.compile("\\s*latestversion\\s*=([\\d\\.]+)\\s*");
        
            return Stream.of(body.split("\n")).
                map(l -> { Matcher m = pattern.matcher(l); return m.matches()? Double.valueOf(m.group(1)) : null; }).
                filter(Objects::nonNull).
                findAny().orElse(0.0);
        }).whenComplete((lv, error) -> {
            // On any error lv is null, so latestVersion becomes 0.0, updateAvailable false, and
            // the listener is still called. updateAvailable only means a positive version was
            // parsed, not that it is newer.
            if (error != null) {
                LOGGER.error(error.getMessage(), error);
            }
            latestVersion = lv != null ? lv : 0.0;
            
            updateAvailable = latestVersion > 0.0;
            listener.accept(this);
        });
    }

    public boolean isNewerThanCurrent() {
        return latestVersion > AppConstants.VERSION_NUMBER;
    }
    
    public double getLatestVersion() {
        return latestVersion;
    }
    
    public void checkForUpdates() {
        fetchLatestVersion();
    }
    
    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
    
}
