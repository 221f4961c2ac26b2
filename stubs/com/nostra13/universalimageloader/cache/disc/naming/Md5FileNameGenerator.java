// Part of a small replacement of Universal Image Loader (com.nostra13.universalimageloader):
// the registry serves only 1.8.2 and later, whose listener methods differ from the ones this
// app calls. The app only hands this to the configuration; this replacement keeps no disc
// cache, so nothing names files with it.
package com.nostra13.universalimageloader.cache.disc.naming;

/**
 * Names disc cache files by the MD5 of the image address.
 */
public class Md5FileNameGenerator {
}
