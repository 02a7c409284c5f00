// Stand-in for Sceneform's com.google.ar.sceneform.FrameTime: the time of a scene update (no rendering loop
// makes updates here).
package com.google.ar.sceneform;

public class FrameTime {}
