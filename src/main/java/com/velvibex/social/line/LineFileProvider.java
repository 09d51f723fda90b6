/*
 * Empty FileProvider subclass giving the LINE share its own provider class.
 */
package com.velvibex.social.line;

import androidx.core.content.FileProvider;

public class LineFileProvider extends FileProvider {
}
