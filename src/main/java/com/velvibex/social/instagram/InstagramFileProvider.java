/*
 * Empty FileProvider subclass giving the Instagram share its own provider class.
 */
package com.velvibex.social.instagram;

import androidx.core.content.FileProvider;

public class InstagramFileProvider extends FileProvider {
}
