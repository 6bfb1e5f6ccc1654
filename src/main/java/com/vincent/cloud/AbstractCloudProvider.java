/*
 * Supplies a do-nothing onActivityResult so providers override it only when needed.
 */
package com.vincent.cloud;

import android.content.Intent;

public abstract class AbstractCloudProvider implements CloudProvider {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
