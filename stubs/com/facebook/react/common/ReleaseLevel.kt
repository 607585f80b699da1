// Stand-in for React Native's release levels (react-android can't load on a JVM).
package com.facebook.react.common

enum class ReleaseLevel { CANARY, EXPERIMENTAL, STABLE }
