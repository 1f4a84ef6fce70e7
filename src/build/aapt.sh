#!/bin/sh
# Android resources for a Maven build without the Android SDK or Gradle.
# Run by exec-maven-plugin (phase generate-sources) in the project directory; needs Debian's
# aapt, android-framework-res and unzip.  Reads target/aar-main.txt and target/aar-test.txt,
# the ':'-separated AAR paths written by maven-dependency-plugin:build-classpath.
#  1. unpacks each AAR to target/aar/{main,test}/NAME/
#  2. copies its classes.jar + libs/*.jar into target/classes (main) or target/test-classes (test)
#  3. rewrites the few aapt2-only constructs of the AARs' res/ that aapt v1 rejects
#  4. aapt: R.java for the app and the app's own R packages (APP_PACKAGES), R.txt, and the resource package target/app.ap_
#     (with the app's and the AARs' assets); then a small R.java per AAR package from its R.txt
#  5. writes target/test-classes/com/android/tools/test_config.properties, read by Robolectric
set -e
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk       # Debian's framework, API 29
res=""
# the packages of the app's own code whose classes use an R of their own package
APP_PACKAGES=com.telnolin.android.endconsumerappcomponents:com.telnolin.android.guicomponents:com.telnolin.android.owntheftprotection:com.telnolin.android.lite:com.telnolin.commonappcomponents
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
rm -rf $T/aar; mkdir -p $T/classes $T/test-classes $T/generated-sources/r
for scope in main test; do
  out=$T/classes; [ $scope = main ] || out=$T/test-classes
  for aar in $(tr ':' ' ' < $T/aar-$scope.txt); do
    d=$T/aar/$scope/$(basename $aar .aar)
    mkdir -p $d; unzip -qo $aar -d $d
    for j in $d/classes.jar $d/libs/*.jar; do
      if [ -f $j ]; then unzip -qo $j -d $out -x 'META-INF/*'; fi
    done
    if [ -d $d/res ]; then
      rm -rf $d/res/*-v3[0-9]*     # need framework resources newer than API 29 (lStar, system colors)
      res="$res -S $d/res"
    fi
    if [ -d $d/assets ] && [ $scope = main ]; then assets="$assets -A $d/assets"; fi
  done
done
# aapt2-only syntax -> aapt v1: <macro> (inline its value), <id name=../>, <dimen>30%</dimen>,
# format= on android: attrs, forward @id/ references, android:lStar (API 31, not in API 29)
cat $T/aar/*/*/res/values/values.xml 2>/dev/null \
  | sed -n 's#^\s*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' > $T/aar/macros.sed
find $T/aar -path '*/res/*' -name '*.xml' -exec sed -i -f $T/aar/macros.sed \
  -e '/<macro /d' \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
  -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
  -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' \
  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
  -e 's#"@id/#"@+id/#g' {} +
set -x
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res $res $assets --extra-packages $APP_PACKAGES \
  -J $T/generated-sources/r -F $T/app.ap_ --output-text-symbols $T/aar
set +x
# an R class per AAR package with only that AAR's symbols (its R.txt), valued from the app's R.txt
for d in $T/aar/*/*/; do
  [ -s $d/R.txt ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  # androidx.cardview.R is kept in the app's sources (src/main/java/androidx/cardview/R.java)
  [ -f src/main/java/$(echo $p | tr . /)/R.java ] && continue
  mkdir -p $T/generated-sources/r/$(echo $p | tr . /)
  awk -v pkg=$p 'FNR == NR { v[$2 " " $3] = $0; next }
    ($2 " " $3) in v { split(v[$2 " " $3], f, " "); val = v[$2 " " $3]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
      if (!(f[2] in b)) o[++n] = f[2]; b[f[2]] = b[f[2]] "    public static " f[1] " " f[3] " = " val ";\n" }
    END { print "package " pkg ";\npublic final class R {"
      for (i = 1; i <= n; i++) print "  public static final class " o[i] " {\n" b[o[i]] "  }"; print "}" }' \
    $T/aar/R.txt $d/R.txt > $T/generated-sources/r/$(echo $p | tr . /)/R.java
done
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.torrilix.mobile.security
PROPS
