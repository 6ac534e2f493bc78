/*
 * Keeps a page's scenes in the order they were added, so the scene at index i answers button i+1.
 */
package com.gartaro.lightpad.core.demo;

import project.gartaro.dassdk.object.CircularArrayList;

class Stick1DemoPage {
    private final CircularArrayList<Stick1DemoScene> listScene = new CircularArrayList<>();

    public void addScene(Stick1DemoScene scene){
        listScene.add(scene);
    }

    public CircularArrayList<Stick1DemoScene> getScenes(){
        return listScene;
    }
}
