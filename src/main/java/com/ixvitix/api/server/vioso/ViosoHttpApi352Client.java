package com.ixvitix.api.server.vioso;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.net.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A client for the vioso calibration http api.
 * <p>
 * Files are listed, downloaded and deleted individually by name.
 */
public class ViosoHttpApi352Client {

    /**
     * Gson fills this from a JSON object whose "files" member is an array of strings. Other
     * members in the response are ignored.
     */
    private class ViosoFilesResponse {
        String[] files;

        @Override
        public String toString() {
            return "ViosoFilesResponse{" +
                    "files=" + StringUtils.join(files, ' ') +
                    '}';
        }
    }

    private final ServerAddress serverAddress;

    private final String filesUrl;
    private final String deleteUrl;
    private final String fileUrl;
    private final String stopUrl;

    // ----- Paths, servlets ------------------------------------------------------------------------------------------

    ///
    /// Servlets and their paths
    ///

    public static final String VIOSO_V2_HTTP_API_FILES_PATH = "/service/vioso_calibration/files";
    public static final String VIOSO_V2_HTTP_API_DELETE_PATH = "/service/vioso_calibration/delete";
    public static final String VIOSO_V2_HTTP_API_FILE_PATH = "/service/vioso_calibration/file";
    public static final String VIOSO_V2_HTTP_API_STOP_PATH = "/service/vioso_calibration/stop";

    ///
    /// Arguments
    ///

    // Arguments for HTTP GET/POST

    // Protocol scheme
    public static final String SCHEME = "http";

    // Argument containing file name
    public static final String FILE_ARGUMENT_NAME = "file";

    // Argument name used when attaching file to a POST request
    public static final String FILE_ENCODED_ARGUMENT_NAME = "file_encoded";

    // ----------------------------------------------------------------------------------------------------------------

    public ViosoHttpApi352Client(ServerAddress serverAddress) {
        this.serverAddress = serverAddress;

        // buildUrl reads serverAddress, so the assignment above must come first. The host is read
        // once here, so later changes to the address are not seen.
        filesUrl = buildUrl(VIOSO_V2_HTTP_API_FILES_PATH);
        deleteUrl = buildUrl(VIOSO_V2_HTTP_API_DELETE_PATH);
        fileUrl = buildUrl(VIOSO_V2_HTTP_API_FILE_PATH);
        stopUrl = buildUrl(VIOSO_V2_HTTP_API_STOP_PATH);
    }

    private String buildUrl(String pathWithLeadingSlash) {
        return SCHEME + "://" + serverAddress.getHost() + pathWithLeadingSlash;
    }

    /**
     * Checks if this client version is compatible with current vioso software.
     * Issues a HTTP request to filesUrl.
     *
     * @return True if vioso api appears to be the same or a superset of this client. False otherwise
     */
    public boolean isCompatible() {
        // Any failure, including I/O or parse errors, counts as incompatible. 404 means the
        // endpoint is absent, and 503 means the calibration tool is absent. The subclass catches
        // come before Exception so they return without logging a warning.
        try {
            getViosoFilenames();
            return true;
        } catch (ViosoWrongApiVersionException ex) {
            return false;
        } catch (ViosoNotSupportedException ex) {
            return false;
        } catch (Exception ex) {
            log.warn("Unexpected error when checking vioso api compatibility");
            return false;
        }
    }

    private String extractErrorMessage(CloseableHttpResponse response) {
        // The status code is taken first, so a failed body read still yields a message such as
        // "500". A readable body gives "500: <body>".
        String errorMsg = response.getCode() + "";
        try {
            HttpEntity errorEntity = response.getEntity();
            String content = EntityUtils.toString(errorEntity);
            errorMsg += ": " + content;
            EntityUtils.consume(errorEntity);
        } catch (ParseException ex) {
            log.warn("Failed to parse error message");
        } catch (IOException ex) {
            log.warn("Failed to parse error message");
        }
        return errorMsg;
    }

    private final static Logger log = LoggerFactory.getLogger(ViosoHttpApi352Client.class);

    /**
     * Posts the vioso file to the server
     *
     * @param file Vioso file to post
     * @param monitor Optional TransferMonitor used for tracking progress
     * @throws IOException Communication error
     * @throws ViosoApiException Most likely a server reported error
     * @throws ViosoNotSupportedException code 503, calibration tool not installed
     */
    public void postViosoFile(File file, TransferMonitor monitor) throws IOException, ViosoApiException, ViosoNotSupportedException {

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(fileUrl);

            // STRICT mode is used, and the part's file name is URL-encoded as UTF-8. A name "a
            // b.dat" is sent as "a+b.dat".
            HttpEntity reqEntity = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.STRICT)
                    .addBinaryBody(FILE_ENCODED_ARGUMENT_NAME, file, ContentType.APPLICATION_OCTET_STREAM, URLEncoder.encode(file.getName(), Charset.forName("UTF-8")))
                    .setCharset(Charset.forName("UTF-8"))
                    .build();
            httpPost.setEntity(reqEntity);

            // Set number of bytes to be transferred
            if (monitor != null)
                monitor.setTotalBytes(reqEntity.getContentLength());

            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                // Only 200 is success, and 503 is checked before the generic error. Every other
                // code, including 404, becomes a ViosoApiException carrying the code and body.
                if (response.getCode() != 200) {
                    if (response.getCode() == 503)
                        throw new ViosoNotSupportedException("Not supported");
                    throw new ViosoApiException("HTTP POST failed: " + extractErrorMessage(response));
                }
                HttpEntity resEntity = response.getEntity();
                // The body is consumed so the connection is released before the client closes.
                EntityUtils.consume(resEntity);
            }

        }
    }

    /**
     * Downloads a calibration file from the vioso http api
     *
     * @param filename Filename to download
     * @param monitor TransferMonitor used for tracking transfer progress
     * @return Temporary file containing downloaded data, or null if the file is missing (Error=410)
     * @throws ViosoApiException API returned an error
     * @throws IOException Communication error
     * @throws ViosoNotSupportedException Vioso software does not support download (Error=503)
     */
    public File getViosoFile(String filename, TransferMonitor monitor) throws IOException, ViosoApiException, ViosoNotSupportedException {

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            String url = buildUrl(VIOSO_V2_HTTP_API_FILE_PATH);
            HttpGet httpGet = new HttpGet(url);

            // This URI replaces the one given to HttpGet above, adding the file name as the "file"
            // query parameter encoded in UTF-8.
            URIBuilder builder = new URIBuilder();
            builder.setScheme(SCHEME);
            builder.setHost(serverAddress.getHost());
            builder.setPath(VIOSO_V2_HTTP_API_FILE_PATH);
            builder.addParameter(FILE_ARGUMENT_NAME, filename);
            builder.setCharset(Charset.forName("UTF-8"));

            try {
                // Scheme and path are constants, so this fails only on an unusable host or file
                // name.
                httpGet.setUri(builder.build());
            } catch (URISyntaxException ex) {
                log.error("Implementation error", ex);
                throw new ViosoApiException("Implementation error! Unable to build request uri");
            }

            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                // 200 returns a temporary file that the caller owns and must delete. 410 returns
                // null for a missing file; 404 and 503 map to the version and support exceptions.
                if (response.getCode() == 200) {
                    HttpEntity entity = response.getEntity();
                    // The whole body is written to disk before it is consumed.
                    File file = saveEntityToFile(entity);
                    EntityUtils.consume(entity);
                    return file;
                } else if (response.getCode() == 404) {
                    throw new ViosoWrongApiVersionException("Not supported");
                } else if (response.getCode() == 410) {
                    return null;
                } else if (response.getCode() == 503) {
                    throw new ViosoNotSupportedException("Not supported");
                } else {
                    throw new ViosoApiException("HTTP POST failed: " + extractErrorMessage(response));
                }
            }
        }
    }

    /**
     * Deletes a calibration file on the vioso http api
     *
     * @param filename File to delete
     * @throws IOException Communication error
     * @throws ViosoApiException API returned an error
     * @throws ViosoNotSupportedException Vioso software does not support this (Error=503)
     */
    public void deleteViosoFile(String filename) throws IOException, ViosoApiException, ViosoNotSupportedException {

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(deleteUrl);

            // The file to delete is sent as a form-encoded "file" field in the POST body, not in
            // the query.
            List<BasicNameValuePair> args = new ArrayList<>();
            args.add(new BasicNameValuePair(FILE_ARGUMENT_NAME, filename));

            HttpEntity reqEntity = new UrlEncodedFormEntity(args, StandardCharsets.UTF_8);
            httpPost.setEntity(reqEntity);

            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                if (response.getCode() != 200) {
                    if (response.getCode() == 503)
                        throw new ViosoNotSupportedException("Not supported");
                    else if (response.getCode() == 404)
                        throw new ViosoWrongApiVersionException("Not supported");
                    else if (response.getCode() == 410)
                        throw new ViosoApiException("Delete failed, file already deleted");
                    else
                        throw new ViosoApiException("HTTP POST failed: " + extractErrorMessage(response));
                }
                HttpEntity resEntity = response.getEntity();
                EntityUtils.consume(resEntity);
            }

        }

    }

    /**
     * Downloads a list of vioso filenames available on the server
     *
     * @return List of filenames
     * @throws ViosoApiException API returned an error
     * @throws IOException Communication error
     * @throws ViosoNotSupportedException Vioso software does not support this (Error=503)
     */
    public List<String> getViosoFilenames() throws IOException, ViosoApiException, ViosoNotSupportedException {

        // This empty list is replaced on success; every failure path throws instead of returning
        // it.
        List<String> filenames = new ArrayList<>();

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpGet httpGet = new HttpGet(filesUrl);

            try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
                if (response.getCode() != 200) {
                    if (response.getCode() == 503)
                        throw new ViosoNotSupportedException("Not supported");
                    if (response.getCode() == 404) {
                        throw new ViosoWrongApiVersionException("Not supported");
                    }
                    throw new ViosoApiException("HTTP request failed: " + extractErrorMessage(response));
                }
                HttpEntity resEntity = response.getEntity();

                // The finally block consumes the body even when parsing fails.
                try {
                    String jsonString = EntityUtils.toString(resEntity);

                    try {
                        Gson gson = new Gson();
                        ViosoFilesResponse fromJson = gson.fromJson(jsonString, ViosoFilesResponse.class);
                        // Arrays.asList gives a fixed-size list backed by the array, so add and
                        // remove throw UnsupportedOperationException.
                        filenames = Arrays.asList(fromJson.files);
                    } catch (JsonSyntaxException ex) {
                        throw new ViosoApiException("Failed to parse server response");
                    }

                } catch (ParseException ex) {
                    throw new ViosoApiException("Failed to parse server response");
                } finally {
                    EntityUtils.consume(resEntity);
                }
            }

        }

        return filenames;
    }

    /**
     * Saves a HttpEntity to file
     *
     * @param entity HttpEntity to save
     * @return Temporary file
     * @throws IOException Unable to save file
     */
    private File saveEntityToFile(HttpEntity entity) throws IOException {

        try (InputStream inputStream = entity.getContent()) {
            // The file goes to the default temp directory and is deleted here only if the copy
            // fails; otherwise the caller owns it.
            File tempFile = File.createTempFile("calibration-file", ".tmp");
            // REPLACE_EXISTING is needed because createTempFile already created the file. Without
            // it Files.copy throws FileAlreadyExistsException.
            try {
                Files.copy(inputStream, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                tempFile.delete();
                throw ex;
            }
            return tempFile;
        }

    }

    /**
     * Calls vioso http api to stop calibration mode
     *
     * @throws IOException Communication error
     * @throws ViosoApiException API returned an error
     * @throws ViosoNotSupportedException Vioso software does not support this (Error=503)
     */
    public void stopViosoCalibration() throws IOException, ViosoApiException, ViosoNotSupportedException {

        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            // The stop request is a POST with no body.
            HttpPost httpPost = new HttpPost(stopUrl);

            try (CloseableHttpResponse response = httpClient.execute(httpPost)) {
                if (response.getCode() != 200) {
                    if (response.getCode() == 503)
                        throw new ViosoNotSupportedException("Not supported");
                    throw new ViosoApiException("HTTP POST failed: " + extractErrorMessage(response));
                }
                HttpEntity resEntity = response.getEntity();
                EntityUtils.consume(resEntity);
            }

        }

    }

}
