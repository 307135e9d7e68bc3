/*
 * Plain constants TEXT, IMAGE, VIDEO and AUDIO, with no behavior attached.
 */
package flyp.android.enums;

public enum MmsType {
    TEXT, IMAGE, VIDEO, AUDIO
}
