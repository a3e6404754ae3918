# AARs in target/aar: classes -> target/classes; aapt -> R.java of the app and each library, and app.ap_.
set -e; cd target
for a in aar/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id /<item type="id" /' aar/*/res/values*/*.xml # aapt 1 lacks aapt2's <id name=".."/>
mkdir -p r; aapt package -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages ${P#:} -F app.ap_
