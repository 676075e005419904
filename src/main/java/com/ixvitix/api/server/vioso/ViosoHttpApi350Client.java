package com.ixvitix.api.server.vioso;

import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.FileBody;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.EntityUtils;

/**
 * Client for the vioso calibration HTTP service on the server host: post a result file, fetch it,
 * or stop calibration. Each call opens its own HTTP client and closes it before returning.
 */
public class ViosoHttpApi350Client 
	{
	private final ServerAddress serverAddress;
	private final String url;
	private final String stopUrl;
	
	public static final String VIOSO_V2_HTTP_API_RESULT_PATH  = "/service/vioso_calibration/result";
	public static final String FILE_ARGUMENT_NAME             = "filedata";
	public static final String VIOSO_V2_HTTP_API_STOP_PATH    = "/service/vioso_calibration/stop";
	
	public ViosoHttpApi350Client(ServerAddress serverAddress) 
		{
		this.serverAddress 	= serverAddress;
		this.url 			= buildUrl(VIOSO_V2_HTTP_API_RESULT_PATH);
		this.stopUrl 		= buildUrl(VIOSO_V2_HTTP_API_STOP_PATH);
		}
	
	private String buildUrl(String pathWithLeadingSlash)
	  {
	  // Plain HTTP with no port, so the default port 80 is used. The path must begin with a slash.
	  return "http://" + serverAddress.getHost() + pathWithLeadingSlash;
	  }
	
	/**
     * Will transfer the <code>viosoFile</code> to the vioso service if it's running at the specified location.
     *
     * @param viosoFile the vioso calibration result file
     * @param monitor a transfer monitor to monitor progress (can be null in which case no monitoring will be done)
     * 
     * @throws IOException when an input/output error happened while transferring
     * @throws ViosoNotSupportedException when the vioso service in not available
     * @throws ViosoApiException for all other errors
     */
	public void postViosoFile(File viosoFile, TransferMonitor monitor) throws IOException, ViosoApiException, ViosoNotSupportedException
		{
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) 
        	{
            HttpPost httpPost = new HttpPost(url);
            
            FileBody bin = new FileBody(viosoFile);
            HttpEntity reqEntity = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.LEGACY)
                    .addPart(FILE_ARGUMENT_NAME, bin)
                    .build();
            httpPost.setEntity(reqEntity);
            
            // A null monitor turns off progress. Only the total is set here, and it may be
            // negative when the length is unknown; no transferred-byte updates are made.
            if(monitor != null)
                {
                monitor.setTotalBytes(reqEntity.getContentLength());
                }
            
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) 
            	{
                // A 503 status is treated as the service being unavailable. Any other status that
                // is not 200 raises ViosoApiException.
                if (response.getCode() != HttpStatus.SC_OK) 
                    {
                    if (response.getCode() == HttpStatus.SC_SERVICE_UNAVAILABLE)
                        {
                        throw new ViosoNotSupportedException("HTTP POST failed: " + response.getCode());
                        }
                    throw new ViosoApiException("HTTP POST failed: " + response.getCode());
                    }

                HttpEntity resEntity = response.getEntity();
                // Reads the rest of the body before the response is closed.
                EntityUtils.consume(resEntity);
            	}
        	}
		}
	
	/**
     * Will retrieve the vioso calibration file if present.
     *
     * @param monitor a transfer monitor to monitor progress (can be null in which case no monitoring will be done)
     * @return the vioso calibration file or null if no calibration file is present
     *
     * @throws IOException when an input/output error happened while transferring
     * @throws ViosoNotSupportedException when the vioso service in not available
     * @throws ViosoApiException for all other errors
     */
	public File getViosoFile(TransferMonitor monitor) throws IOException, ViosoApiException, ViosoNotSupportedException
		{
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) 
        	{
        	// Fetches from the same result path that postViosoFile posts to.
        	HttpGet httpGet = new HttpGet(url);
        	
            try (CloseableHttpResponse response = httpClient.execute(httpGet)) 
            	{
            	if (response.getCode() == HttpStatus.SC_OK)
            		{
                    HttpEntity entity = response.getEntity();
                    // The caller owns the returned temp file; nothing here deletes it.
                    File resultFile = saveEntityToFile(entity);
                    EntityUtils.consume(entity);
                    
                    return resultFile;
            		}
            	else if (response.getCode() == HttpStatus.SC_NOT_FOUND)
                    {
                    // A 404 means no calibration result is present, so null is returned instead of
                    // an error.
                    return null;
                    }
                else
                	{
                	if (response.getCode() == HttpStatus.SC_SERVICE_UNAVAILABLE)
                		{
                        throw new ViosoNotSupportedException("HTTP POST failed: " + response.getCode());
                		}
                    throw new ViosoApiException("HTTP POST failed: " + response.getCode());
                	}
            	}
        	}
		}
	
	private File saveEntityToFile(HttpEntity entity) throws IOException 
		{
        try (InputStream inputStream = entity.getContent()) 
        	{
            File file = File.createTempFile("calibration-file", ".tmp");
            // createTempFile has already created an empty file, so without REPLACE_EXISTING
            // Files.copy would fail with FileAlreadyExistsException.
            try
            	{
            	Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            	}
            catch (IOException e)
            	{
            	file.delete();
            	throw e;
            	}
            return file;
        	}
		}
	
    /**
     * Will command the vioso-service/calibration robot to stop.
     *
     * @throws IOException when an input/output error happened while transferring
     * @throws ViosoNotSupportedException when the vioso service in not available
     * @throws ViosoApiException for all other errors
     */
	public void stopViosoCalibration() throws IOException, ViosoApiException, ViosoNotSupportedException 
		{
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) 
        	{
            // POST with no body; only the status code is checked.
            HttpPost httpPost = new HttpPost(stopUrl);
            
            try (CloseableHttpResponse response = httpClient.execute(httpPost)) 
            	{
                if (response.getCode() != HttpStatus.SC_OK)
                	{
                    if (response.getCode() == HttpStatus.SC_SERVICE_UNAVAILABLE)
                    	{
                        throw new ViosoNotSupportedException("HTTP POST failed: " + response.getCode());
                    	}
                    throw new ViosoApiException("HTTP POST failed: " + response.getCode());
                	}

                HttpEntity resEntity = response.getEntity();
                EntityUtils.consume(resEntity);
            	}
        	}
		}
	}
