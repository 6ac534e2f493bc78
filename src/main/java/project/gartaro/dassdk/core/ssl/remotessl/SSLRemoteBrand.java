package project.gartaro.dassdk.core.ssl.remotessl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SSLRemoteBrand implements Serializable, Comparable<SSLRemoteBrand> {

    private static final long serialVersionUID = -9041504673486174359L;
    /// Name of brand
    private String name = "";
    /// List of files
    private HashMap<String, SSLRemoteFile> listFile = new HashMap<>();


    /**
     * Initialization of SSLRemoteBrand
     *
     * @param name name of brand
     */
    public SSLRemoteBrand(String name) {
        this.name = name;
    }

    /**
     * Get name of Files
     *
     * @return names of Files
     */
    public ArrayList<String> getFilesName() {
        ArrayList<String> sortedStrings = new ArrayList<>(listFile.keySet());
        Collections.sort(sortedStrings, String.CASE_INSENSITIVE_ORDER);
        return sortedStrings;
    }

    /**
     * Get Files
     *
     * @return Files
     */
    public ArrayList<SSLRemoteFile> getFiles() {
        ArrayList<SSLRemoteFile> sortedFiles = new ArrayList<>(listFile.values());

        Collections.sort(sortedFiles, new Comparator<SSLRemoteFile>() {
            @Override
            public int compare(SSLRemoteFile a, SSLRemoteFile b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });

        return sortedFiles;
    }

    /**
     * Get name of brand
     *
     * @return name of brand
     */
    public String getName() {
        return name;
    }

    /**
     * Add file in List
     *
     * @param file instance of file
     */
    public void addFile(SSLRemoteFile file) {
        if (listFile.containsKey(file.name)) {
            return;
        }
        listFile.put(file.name, file);
    }

    /**
     * Build the Json of the brand with its files.
     *
     * @param mapper the mapper used to create the nodes
     * @return Json of the brand
     */
    public ObjectNode getJson(ObjectMapper mapper) {
        ObjectNode root = mapper.createObjectNode();
        root.put("name", this.name);
        ArrayNode files = mapper.createArrayNode();

        for (SSLRemoteFile file : listFile.values()) {
            files.add(file.getJson(mapper));
        }
        root.putPOJO("files", files);
        return root;
    }

    /**
     * Get SSLRemoteFile
     *
     * @param name is name of file
     * @return SSLRemoteFile
     */
    public SSLRemoteFile getRemoteFile(String name) {
        return listFile.get(name);
    }

    @Override
    public int compareTo(SSLRemoteBrand brand) {
        return getName().compareTo(brand.getName());
    }

}
