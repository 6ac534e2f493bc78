/*
 * Callback that Stick3Scene calls with the formatted file name of a scene picture.
 */
package project.gartaro.dassdk.devices.stick3;

interface Stick3FileLoader {

    void loadFile(String path);
}
