# Run by Maven: unpacks the AndroidX and ExoPlayer AARs' classes into target/classes; aapt compiles res and R.
set -e
mkdir -p target/r && cd target
if [ ! -f libs/done ]; then
  printf '%s\n' androidx.{appcompat:appcompat{,-resources}:1.2.0,core:core:1.3.0,fragment:fragment:1.1.0,activity:activity:1.0.0}:aar \
    androidx.lifecycle:lifecycle-{runtime,viewmodel}:2.1.0:aar androidx.lifecycle:lifecycle-livedata{,-core}:2.0.0:aar \
    androidx.lifecycle:lifecycle-common:2.1.0 androidx.arch.core:core-runtime:2.0.0:aar androidx.arch.core:core-common:2.1.0 \
    androidx.{savedstate:savedstate,loader:loader,viewpager:viewpager,customview:customview,drawerlayout:drawerlayout}:1.0.0:aar \
    androidx.{cursoradapter:cursoradapter:1.0.0,vectordrawable:vectordrawable{,-animated}:1.1.0,interpolator:interpolator:1.0.0}:aar \
    androidx.versionedparcelable:versionedparcelable:1.1.0:aar androidx.collection:collection:1.1.0 androidx.annotation:annotation:1.2.0 \
    com.google.android.exoplayer:exoplayer-{hls,core,common,extractor}:2.14.2:aar androidx.test:monitor:1.8.0:aar |
    xargs -P2 -I@ mvn -q -B dependency:copy -Dartifact=@ -DoutputDirectory=libs
  for f in libs/*.aar; do unzip -qo $f -d ${f%.aar}; done
  for f in libs/*.jar libs/*/classes.jar; do unzip -qo $f -d classes; done
  touch libs/done
fi
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf -- '-S %s ' libs/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F classes/resources.ap_ \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core
