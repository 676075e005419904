package com.ixvitix.api.server.vioso;

import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Handles calls to vioso http apis. Finds and uses correct api version.
 */
public class ViosoHttpApiClient {

    final ViosoHttpApi350Client api350;
    final ViosoHttpApi352Client api352;
    final boolean useApi352;
    /**
     * Decides whether calls the older API lacks throw or quietly do nothing.
     */
    final boolean throwOnUnsupportedMethod;

    /**
     * The constructor issues a network request to pick the version. Any failure then, even a
     * transient one, fixes this object to the older API for its lifetime.
     */
    public ViosoHttpApiClient(ServerAddress serverAddress, boolean throwOnUnsupportedMethod) {
        // Creating the clients for each api version
        api350 = new ViosoHttpApi350Client(serverAddress);
        api352 = new ViosoHttpApi352Client(serverAddress);
        // api352 is a superset of api350, so check if it works, use it if it does, otherwise api350
        useApi352 = api352.isCompatible();

        this.throwOnUnsupportedMethod = throwOnUnsupportedMethod;
    }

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
        if (useApi352)
            api352.postViosoFile(file, monitor);
        else
            api350.postViosoFile(file, monitor);
    }

    /**
     * Downloads a calibration file from the vioso http api
     *
     * @param filename Filename to download
     * @param monitor TransferMonitor used for tracking transfer progress
     * @return Temporary file containing downloaded data or null
     * @throws ViosoApiException API returned an error
     * @throws IOException Communication error
     * @throws ViosoNotSupportedException Vioso software does not support download (Error=503)
     */
    public File getViosoFile(String filename, TransferMonitor monitor) throws IOException, ViosoApiException, ViosoNotSupportedException {
        // The older API call takes no file name, so filename is not sent on that path.
        if (useApi352)
            return api352.getViosoFile(filename, monitor);
        else
            return api350.getViosoFile(monitor);
    }

    /**
     * Deletes a calibration file on the vioso http api
     *
     * @param filename File to delete
     * @throws IOException Communication error
     * @throws ViosoApiException API returned an error
     * @throws ViosoNotSupportedException Vioso software does not support this (Error=503)
     * @throws ViosoWrongApiVersionException Vioso software does not support this call
     */
    public void deleteViosoFile(String filename) throws IOException, ViosoApiException, ViosoNotSupportedException {
        // With the older API and throwOnUnsupportedMethod false, nothing is deleted and no error
        // is raised.
        if (useApi352)
            api352.deleteViosoFile(filename);
        else if (throwOnUnsupportedMethod)
            throw new ViosoWrongApiVersionException("Unsupported");
    }

    /**
     * Downloads a list of vioso filenames available on the server
     *
     * @return List of filenames
     * @throws ViosoApiException API returned an error
     * @throws IOException Communication error
     * @throws ViosoNotSupportedException Vioso software does not support this (Error=503)
     * @throws ViosoWrongApiVersionException Vioso software does not support this call
     */
    public List<String> getViosoFilenames() throws IOException, ViosoApiException, ViosoNotSupportedException {
        if (useApi352)
            return api352.getViosoFilenames();
        else if (throwOnUnsupportedMethod)
            throw new ViosoWrongApiVersionException("Unsupported");
        // A new mutable list is returned, which callers cannot tell apart from a server with no
        // files.
        return new ArrayList<>();
    }

    /**
     * Calls vioso http api to stop calibration mode
     *
     * @throws IOException Communication error
     * @throws ViosoApiException API returned an error
     * @throws ViosoNotSupportedException Vioso software does not support this (Error=503)
     */
    public void stopViosoCalibration() throws IOException, ViosoApiException, ViosoNotSupportedException {
        if (useApi352)
            api352.stopViosoCalibration();
        else
            api350.stopViosoCalibration();
    }

}
