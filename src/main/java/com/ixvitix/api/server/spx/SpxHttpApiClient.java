/*
 * Talks to an SPX server over plain HTTP on port 5656 of the configured server host, using URLs
 * built once in the constructor. Each public query opens its own default HttpClient inside
 * try-with-resources, so nothing is kept open between calls. Response bodies are parsed with Gson
 * as JSON string arrays; when that fails, the body is tried as an SpxErr object to decide between
 * an empty result and an error. getProjects chains the calls: it fetches the project names, then
 * requests the rundowns for each name. Failures other than a refused connection during the
 * availability check come out as SpxApiException.
 */
package com.ixvitix.api.server.spx;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvitix.api.server.ServerAddress;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.net.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpxHttpApiClient {

  private static final long serialVersionUID = 1L;
  private static final Logger log = LoggerFactory.getLogger(SpxHttpApiClient.class);

  private static final int SPX_PORT = 5656;
  private static final String PROJECT_PARAM = "project";

  private final ServerAddress serverAddress;
  private final String indexUrl;
  private final String getProjectsUrl;
  private final String getRundownsUrl;

  /**
   * Gson fills these fields by matching JSON keys, and fields absent from the body keep their
   * defaults.
   */
  private class SpxErr {

    int errno;
    String syscall;
    String code;
    String path;

    @Override
    public String toString() {
      return "SpxErr{" + "errno=" + errno + ", syscall=" + syscall + ", code=" + code + ", path=" + path + '}';
    }

  }

  /**
   * The host is read once here, so the URLs keep the address given at construction.
   */
  public SpxHttpApiClient(ServerAddress serverAddress) {
    this.serverAddress = serverAddress;
    this.indexUrl = buildUrl("/");
    this.getProjectsUrl = buildUrl("/api/v1/getprojects");
    this.getRundownsUrl = buildUrl("/api/v1/getrundowns");
  }

  private String buildUrl(String pathWithLeadingSlash) {
    return "http://" + serverAddress.getHost() + ":" + SPX_PORT + pathWithLeadingSlash;
  }

  public String getSpxControllerUrl() {
    return indexUrl;
  }

  /**
   * A 200 status means available, and any other status means not available. A refused connection
   * also returns false, while any other failure is thrown as SpxApiException.
   */
  public boolean isSpxAvailable() throws SpxApiException {
    try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
      HttpGet httpGet = new HttpGet(indexUrl);

      // Only the connect timeout is set, and only for this check, so an unreachable host fails
      // after about 2 seconds; the other queries use the client defaults.
      RequestConfig config = RequestConfig.custom()
              .setConnectTimeout(2, TimeUnit.SECONDS)
              .build();
      httpGet.setConfig(config);

      try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
        if (response.getCode() == 200) {
          HttpEntity resEntity = response.getEntity();
          // Consuming the entity reads the body to the end so the response can be closed cleanly.
          EntityUtils.consume(resEntity);
          return true;
        }
        else {
          return false;
        }
      }
    }
    catch (HttpHostConnectException hex) {
      return false;
    }
    catch (Exception ex) {
      log.info("Failed to query SPX api", ex);
      throw new SpxApiException("Failed to query SPX api: " + ex.getMessage());
    }
  }

  /**
   * A non-200 status throws inside the try, so the outer catch wraps it again, and callers see a
   * message such as "Failed to query SPX api: Invalid response".
   */
  public List<String> getProjectNames() throws SpxApiException {
    try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
      HttpGet httpGet = new HttpGet(getProjectsUrl);
      try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
        if (response.getCode() != 200) {
          throw new SpxApiException("Invalid response");
        }
        HttpEntity resEntity = response.getEntity();
        List<String> projects = new ArrayList<>();
        try {
          String jsonString = EntityUtils.toString(resEntity);
          try {
            Gson gson = new Gson();
            String[] fromJson = gson.fromJson(jsonString, String[].class);
            // Arrays.asList gives a fixed-size list backed by the parsed array, so callers that
            // copy it can add or remove freely.
            projects = Arrays.asList(fromJson);
          }
          catch (JsonSyntaxException ex) {
            // Fallback if not a valid json array
            SpxErr err = attemptToParseErrorJson(jsonString);
            if (err == null) {
              log.warn("Invalid response from SPX API:" + jsonString);
              throw new SpxApiException("Unknown SPX error");
            }

            // See if we can handle error by return empty array
            if (err.syscall.equals("scandir") && err.errno == -2) {
              // Projects folder not found
              // Return empty list
            }
            else {
              // Any error other than the scandir one with errno -2 becomes an exception instead of
              // an empty list.
              log.warn("Unknown SpxErr: " + err.toString());
              throw new SpxApiException("Unknown SPX error");
            }
          }
        }
        catch (ParseException ex) {
          throw new SpxApiException("Failed to parse project response: " + ex.getMessage());
        }
        finally {
          // Runs on success and on failure, so the body is always consumed before the response
          // closes.
          EntityUtils.consume(resEntity);
        }
        return projects;
      }
    }
    catch (Exception ex) {
      log.info("Failed to query SPX api", ex);
      throw new SpxApiException("Failed to query SPX api: " + ex.getMessage());
    }
  }

  /**
   * Returns null when the body cannot be parsed as an SpxErr object, so callers can tell an
   * unreadable body from a known error.
   */
  private SpxErr attemptToParseErrorJson(String jsonString) {
    Gson gson = new Gson();
    try {
      SpxErr err = gson.fromJson(jsonString, SpxErr.class);
      return err;
    }
    catch (Exception ex) {
      return null;
    }
  }

  public List<SpxRundown> getRundowns(SpxProject project) throws SpxApiException {
    return getRundowns(project.getName());
  }

  /**
   * Unlike getProjectNames, every error object here is thrown, with no case that gives an empty
   * list.
   */
  public List<SpxRundown> getRundowns(String projectName) throws SpxApiException {
    try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

      // create a get request  
      HttpGet httpGet = new HttpGet(getRundownsUrl);

      // Add project query parameter
      try {
        // URIBuilder encodes the name, so for project "News" the request goes to
        // "/api/v1/getrundowns?project=News".
        URI uri = new URIBuilder(httpGet.getUri())
                .addParameter(PROJECT_PARAM, projectName)
                .build();
        httpGet.setUri(uri);
      }
      catch (URISyntaxException ex) {
        throw new SpxApiException("Implementation error! Failed to set project argument to request: " + ex.getMessage());
      }

      try (CloseableHttpResponse response = httpClient.execute(httpGet)) {

        if (response.getCode() != 200) {
          throw new SpxApiException("Invalid response");
        }

        HttpEntity resEntity = response.getEntity();

        List<SpxRundown> rundowns = new ArrayList<>();
        try {
          String jsonString = EntityUtils.toString(resEntity);
          try {
            Gson gson = new Gson();
            String[] fromJson = gson.fromJson(jsonString, String[].class);
            // Each name in the JSON array becomes one SpxRundown, kept in the server's order.
            for (String rundownName : fromJson) {
              rundowns.add(new SpxRundown(rundownName));
            }
          }
          catch (JsonSyntaxException ex) {
            // Fallback if not a valid json array
            SpxErr err = attemptToParseErrorJson(jsonString);
            if (err == null) {
              log.warn("Invalid response from SPX API:" + jsonString);
              throw new SpxApiException("Unknown SPX error");
            }
            log.warn("Unknown SpxErr: " + err.toString());
            throw new SpxApiException("Unknown SPX error");
          }
        }
        catch (ParseException ex) {
          throw new SpxApiException("Failed to parse project response: " + ex.getMessage());
        }
        finally {
          EntityUtils.consume(resEntity);
        }
        return rundowns;
      }
    }
    catch (Exception ex) {
      log.info("Failed to query SPX api", ex);
      throw new SpxApiException("Failed to query SPX api: " + ex.getMessage());
    }
  }

  /**
   * Sends one request for the names plus one per project, so 3 projects take 4 GETs. If any
   * rundown query fails, the whole call throws and no partial list is returned.
   */
  public List<SpxProject> getProjects() throws SpxApiException {
    List<SpxProject> projects;
    List<String> projectNames = getProjectNames();
    projects = new ArrayList<>();
    for (String name : projectNames) {
      List<SpxRundown> rundowns = getRundowns(name);
      projects.add(new SpxProject(name, rundowns));
    }
    return projects;

  }

}
