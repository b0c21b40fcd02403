/*
 * Single factory method through which a plugin module hands over its engine instance.
 */
package com.ez.basertc.api;

/**
 * Provided by an engine module and found through java.util.ServiceLoader.
 */
public interface IEzrtcEnginePlugin {
    IEzrtcEngineInterface getEzrtcEngineInstance();
}
