/*
 * Holds one downloadable file entry that belongs to an SSLRemoteBrand: its name, date, contact,
 * download link and size. getJson flattens it into a Jackson node and puts the brand's name in
 * place of the brand object. readObject and writeObject give it a custom serialized form: the four
 * strings with writeUTF, then the brand object, then the size as an int. The two methods read and
 * write by position, so they must keep the same field order.
 */
package project.gartaro.dassdk.core.ssl.remotessl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SSLRemoteFile implements Serializable {

    private static final long serialVersionUID = 179098856280649013L;

    /**
     * Package-private fields; SSLRemoteBrand.addFile reads name directly as its map key, so a file
     * is stored under the name it has when it is added.
     */
    String name;
    String date;
    String contact;
    String downloadLink;
    SSLRemoteBrand brand;
    Integer sizeFile;

    /**
     * Initialization of SSLRemoteFile
     *
     * @param name         name of SSL File
     * @param date         date of SSL File
     * @param contact      contact for SSL File
     * @param downloadLink link for download
     * @param sizeFile     size of SSL File
     * @param brand        is brand
     */
    public SSLRemoteFile(String name, String date, String contact, String downloadLink, Integer sizeFile, SSLRemoteBrand brand) {
        this.name = name;
        this.date = date;
        this.contact = contact;
        this.downloadLink = downloadLink;
        this.brand = brand;
        this.sizeFile = sizeFile;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public Integer getSizeFile() {
        return sizeFile;
    }

    public SSLRemoteBrand getBrand() {
        return brand;
    }


    /**
     * Needs a non-null brand, because only the brand's name is written; sizeFile is written as a
     * numeric field.
     */
    public ObjectNode getJson(ObjectMapper mapper) {
        ObjectNode root = mapper.createObjectNode();
        root.put("name", this.name);
        root.put("brand", this.brand.getName());
        root.put("date", this.date);
        root.put("contact", this.contact);
        root.put("downloadLink", downloadLink);
        root.put("sizeFile", sizeFile);
        return root;
    }

    private void readObject(ObjectInputStream aInputStream) throws ClassNotFoundException, IOException {
        name = aInputStream.readUTF();
        date = aInputStream.readUTF();
        contact = aInputStream.readUTF();
        downloadLink = aInputStream.readUTF();
        brand = (SSLRemoteBrand) aInputStream.readObject();
        sizeFile = aInputStream.readInt();
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        aOutputStream.writeUTF(name);
        aOutputStream.writeUTF(date);
        aOutputStream.writeUTF(contact);
        aOutputStream.writeUTF(downloadLink);
        // The brand is written as a whole object, so serializing a file also serializes its brand
        // and, through the brand's map, that brand's other files; Java serialization resolves the
        // back-references to shared instances.
        aOutputStream.writeObject(brand);
        // writeInt unboxes sizeFile, so a file needs a size before it is serialized; readObject
        // reads it back with readInt.
        aOutputStream.writeInt(sizeFile);
    }

}
