# Builds the native stand-ins in stubs/native into target/native (loaded through java.library.path).
set -e
J=$(dirname $(dirname $(readlink -f $(which javac))))
mkdir -p target/native
for c in stubs/native/*.c; do n=$(basename $c .c); gcc -shared -fPIC -O1 -I$J/include -I$J/include/linux -o target/native/lib$n.so $c; done
