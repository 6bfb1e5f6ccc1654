/*
 * Names the supported storage backends; LOCAL has no provider in CloudManager.
 */
package com.vincent.cloud;

public enum CloudType {
    GOOGLE_DRIVE,
    BOX,
    DROP_BOX,
    ONE_DRIVE,
    LOCAL
}
