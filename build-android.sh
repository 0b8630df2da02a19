#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aar (test ones into target/test-libs, which surefire
# adds to the class path), makes R and the resource APK with aapt, writes
# Robolectric's test_config.properties, and makes the hosts file and the key that point the
# backend's host names at the replacement in stubs/backend on this machine.
set -eu
cd "$(dirname "$0")"
t=$PWD/target
mkdir -p "$t/classes" "$t/test-libs" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() packages=()
for scope in compile runtime test; do
  [ -d "$t/aar/$scope" ] || continue
  out=$t/classes
  [ $scope = test ] && out=$t/test-libs
  for aar in "$t/aar/$scope"/*.aar; do
    dir=$t/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" || true; }
    done
    if [ $scope != test ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The project has its own Manifest.java for the permission it declares.
rm -f "$t/generated-sources/r/com/syrivik/sotaysuckhoe/Manifest.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.syrivik.sotaysuckhoe
PROPS
printf '127.0.0.1 localhost\n127.0.0.1 app-backend.example\n127.0.0.1 api-host.example\n' > "$t/hosts"
[ -f "$t/backend.p12" ] || keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=app-backend.example -ext SAN=dns:app-backend.example,dns:api-host.example \
  -storetype PKCS12 -keystore "$t/backend.p12" -storepass backend -keypass backend >/dev/null 2>&1
