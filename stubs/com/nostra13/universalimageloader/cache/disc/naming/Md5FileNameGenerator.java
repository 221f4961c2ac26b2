// Part of a small replacement of Universal Image Loader (com.nostra13.universalimageloader):
// the registry serves only 1.8.2 and later, whose listener methods differ from the ones this
// app calls.
package com.nostra13.universalimageloader.cache.disc.naming;

/**
 * A stand-in with nothing in it: ImageLoaderConfiguration.Builder.discCacheFileNameGenerator
 * accepts one and ignores it. This replacement keeps no disc cache, so it names no files.
 */
public class Md5FileNameGenerator {
}
