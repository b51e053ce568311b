// { "framework": "Vue" }
// The start page's bundle. The app's Weex pages are built from sources that are not part of this
// repository; this placeholder stands where the built bundle goes.
