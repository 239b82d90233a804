package com.selnenix.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.Assert;
import org.springframework.web.client.RestTemplate;

import timber.log.Timber;

/*
 A generic REST client that attaches JWT authorization and
 common headers to its requests.
 */
public class GenericRestTemplate {

    /*
     * Spring RestTemplate used for all service calls.
     */
    private final RestTemplate restTemplate;

    /**
     * Shared by all instances. Holds the token with "Bearer " already prepended, or null until
     * setJwt is called.
     */
    private static String jwt;

    /**
     * Read only when a request is sent. The X-Event-Type header therefore carries the event from
     * the latest getRestTemplate call on this instance.
     */
    private String eventType = "";

    /*
     * Build the RestTemplate with Http request factory
     * to set the timeout to 60 sec.
     */
    public GenericRestTemplate() {
        HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
        factory.setReadTimeout(60000);
        factory.setConnectTimeout(60000);

        // Buffering lets LoggingRequestInterceptor read the response body while leaving it
        // readable for RestTemplate's message converters.
        restTemplate = new RestTemplate(new BufferingClientHttpRequestFactory(factory));
    }

    /**
     * Rebuilds the interceptors on every call, so a token changed by setJwt takes effect. Clears
     * the event type. With no token, interceptors set earlier on this instance stay in place.
     */
    public RestTemplate getRestTemplate() {
        eventType = "";
        if (jwt != null && !jwt.isEmpty()) {
            List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
            interceptors.add(new JWTAuthorizationInterceptor(jwt));
            // Runs after the JWT interceptor, so the logged headers include the ones it added.
            interceptors.add(new LoggingRequestInterceptor());
            restTemplate.setInterceptors(interceptors);
        }
        return restTemplate;
    }

    /**
     * Like getRestTemplate(), but every following request of this instance sends this event as
     * X-Event-Type until the next call replaces it.
     */
    public RestTemplate getRestTemplate(String event) {
        eventType = event;
        if (jwt != null && !jwt.isEmpty()) {
            List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
            interceptors.add(new JWTAuthorizationInterceptor(jwt));
            interceptors.add(new LoggingRequestInterceptor());
            restTemplate.setInterceptors(interceptors);
        }
        return restTemplate;
    }

    /**
     * Uses a fresh client instead of the RestTemplate. The 60 s timeouts and both interceptors do
     * not apply, so only these three headers are sent and nothing is logged. The client is closed
     * before returning, so the response's status and headers can be read but not its body.
     */
    public HttpResponse requestDelete(String restURL) throws IOException {
        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpDelete delete = new HttpDelete(restURL);
        delete.setHeader("Content-Type", "application/json");
        delete.setHeader("Authorization", getJwt());
        delete.setHeader("X-Device-Type", "ANDROID_ORDERING");

        HttpResponse response = client.execute(delete);
        client.close();
        return response;
    }

    /**
     * Prepends the "Bearer " scheme, so pass the raw token, not one that is already prefixed.
     */
    public static void setJwt(String jwt) {
        GenericRestTemplate.jwt = "Bearer " + jwt;
    }

    public static String getJwt() {
        return jwt;
    }

    /*
     * JWT Authorization Interceptor
     *
     * Attaches the bearer token given at construction and the
     * common headers to each request before sending it.
     */
    private class JWTAuthorizationInterceptor implements ClientHttpRequestInterceptor {

        private final String jwt;

        /**
         * Throws IllegalArgumentException on a null or empty token. The token stays fixed for this
         * interceptor's lifetime.
         */
        public JWTAuthorizationInterceptor(String jwt) {
            Assert.hasLength(jwt, "jwt must not be empty");
            this.jwt = jwt;
        }

        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
            // set() replaces any value the caller supplied, while the add() calls below append to
            // caller-supplied values.
            request.getHeaders().set("Authorization", jwt);
            request.getHeaders().set("X-Device-Type", "ANDROID_ORDERING");
            request.getHeaders().set("X-Company-ID", String.valueOf(189));


            // An empty HeaderUtil field means unset, and the header is omitted. A null field would
            // throw here.
            if (!HeaderUtil.CUSTOMER_ID.equals(""))
                request.getHeaders().add("X-Customer-ID", HeaderUtil.CUSTOMER_ID);
            if (!HeaderUtil.CLEVER_TAP_ID.equals(""))
                request.getHeaders().add("X-CleverTap-Object-ID", HeaderUtil.CLEVER_TAP_ID);
            if (!HeaderUtil.FCM_DEVICE_TOKEN.equals(""))
                request.getHeaders().add("X-Device-Token", HeaderUtil.FCM_DEVICE_TOKEN);
            if (eventType != null && !eventType.equals(""))
                request.getHeaders().add("X-Event-Type", eventType);

            return execution.execute(request, body);
        }
    }

    public static class LoggingRequestInterceptor implements ClientHttpRequestInterceptor {
        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
            traceRequest(request, body);
            ClientHttpResponse response = execution.execute(request, body);
            traceResponse(response);
            return response;
        }

        private void traceRequest(HttpRequest request, byte[] body) throws IOException {
            // Log a copy of the headers without the bearer token
            HttpHeaders loggedHeaders = new HttpHeaders();
            // Copying keeps the real request's Authorization header when it is removed from the
            // logged copy.
            loggedHeaders.putAll(request.getHeaders());
            loggedHeaders.remove("Authorization");
            Timber.d("===========================request begin================================================");
            Timber.d("URI         : %s", request.getURI());
            Timber.d("Method      : %s", request.getMethod());
            Timber.d("Headers     : %s", loggedHeaders);
            Timber.d("Request body: %s", new String(body, "UTF-8"));
            Timber.d("==========================request end================================================");
        }

        private void traceResponse(ClientHttpResponse response) throws IOException {
            StringBuilder inputStringBuilder = new StringBuilder();
            // Consumes the whole body. This works only because the request factory buffers it, so
            // the caller can still read it afterwards.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getBody(), "UTF-8"));
            String line = bufferedReader.readLine();
            while (line != null) {
                inputStringBuilder.append(line);
                inputStringBuilder.append('\n');
                line = bufferedReader.readLine();
            }
            Timber.d("============================response begin==========================================");
            Timber.d("Status code  : %s", response.getStatusCode());
            Timber.d("Status text  : %s", response.getStatusText());
            Timber.d("Headers      : %s", response.getHeaders());
            // Strips newlines and every space, including spaces inside JSON string values, so the
            // logged body differs from the response.
            Timber.d("Response body: %s", inputStringBuilder.toString().replace("\n", "").replace(" ", ""));
            Timber.d("=======================response end=================================================");
        }
    }
}
