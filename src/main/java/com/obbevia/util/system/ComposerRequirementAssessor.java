package com.obbevia.util.system;

import com.obbevia.util.fingerprints.Version;
import com.obbevia.util.fingerprints.VersionResolver;

/**
 * Class responsible for determining if required composer and php items are at acceptable versions.
 *
 */
public class ComposerRequirementAssessor implements SystemItemRequirementAssessor {

    /**
     * Static fields initialize in textual order, so this instance exists before VERSION_RESOLVER
     * and the minimum versions are set. The constructor must not read them.
     */
    private static final ComposerRequirementAssessor singletonAssessor = new ComposerRequirementAssessor();

    private static final VersionResolver VERSION_RESOLVER = VersionResolver.getInstance();

    /**
     * Minimum PHP version we support.
     */
    private static final Version MIN_PHP_VERSION = VERSION_RESOLVER.resolve("5.3.2");

    /**
     * Minimum Composer version we support.
     */
    private static final Version MIN_COMPOSER_VERSION = VERSION_RESOLVER.resolve("1.0.0-beta1");


    public static ComposerRequirementAssessor getInstance() {
        return singletonAssessor;
    }

    private ComposerRequirementAssessor() {
    }

    /**
     * Checks if the found version of a PHP or composer installation item is an acceptable version according to the
     * ObbeVia scanner.
     *
     * @param result the result of finding the system item
     * @throws SystemItemRequirementNotMetException exception thrown in the case of an unsupported version
     */
    @Override
    public void assess(SystemInfoResult result) throws SystemItemRequirementNotMetException {
        SystemItem systemItem = result.getItem();
        // The version string is resolved before the item check, so it is parsed even for items
        // this assessor rejects.
        Version resultVersion = VERSION_RESOLVER.resolve(result.getVersion());

        // Only PHP and COMPOSER are handled here. Any other item is a wiring error and gets an
        // unchecked exception, not a requirement failure.
        if (systemItem != SystemItem.PHP && systemItem != SystemItem.COMPOSER) {
            throw new RuntimeException(systemItem + " systemItem requirements should not be checked with " + this.getClass().getName());
        }

        // A version equal to the minimum passes. Only a strictly older version fails.
        if (systemItem == SystemItem.PHP && resultVersion.compareTo(MIN_PHP_VERSION) < 0) {
            throw new SystemItemRequirementNotMetException(String.format(
                    "The installation of PHP has version %s, which is not an acceptable version%n" +
                            "for the ObbeVia scan. We require PHP %s.",
                    resultVersion.getVersionString(), MIN_PHP_VERSION.getVersionString()));
        }

        if (systemItem == SystemItem.COMPOSER && resultVersion.compareTo(MIN_COMPOSER_VERSION) < 0) {
            throw new SystemItemRequirementNotMetException(String.format(
                    "The installation of Composer has version %s, which is not an acceptable version%n" +
                            "for the ObbeVia scan. We require Composer %s.",
                    resultVersion.getVersionString(), MIN_COMPOSER_VERSION.getVersionString()));
        }
    }
}
