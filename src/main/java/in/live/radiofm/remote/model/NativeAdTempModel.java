/*
 * Empty class with no fields or methods; only its type carries any meaning.
 */
package in.live.radiofm.remote.model;

public class NativeAdTempModel {
}
