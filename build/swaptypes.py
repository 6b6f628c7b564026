#!/usr/bin/env python3
"""Swaps two resource type ids of package 0x7f after aapt v1 (which insists that `attr` is type 1).

The code reaches resources by number with the type bytes anim = 0x01 and attr = 0x04, so
res/values/public.xml writes anim and attr with their bytes swapped (aapt then puts attr first), and this
step swaps them back everywhere: in resources.arsc (type chunk ids, the type-name pool, every reference,
attribute, style parent and bag key) and in every compiled XML file of the resource apk, and in the
generated R.java files.

usage: swaptypes.py RESOURCE_APK R_SOURCE_DIR [A B]    (A, B default 1 and 4)
"""
import struct, sys, os, re, zipfile

A, B = (int(sys.argv[3]), int(sys.argv[4])) if len(sys.argv) > 4 else (1, 4)
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def swap_id(v):
    if (v >> 24) == 0x7f:
        t = (v >> 16) & 0xff
        if t == A: return (v & 0xff00ffff) | (B << 16)
        if t == B: return (v & 0xff00ffff) | (A << 16)
    return v


def fix_u32(buf, off):
    v, = struct.unpack_from('<I', buf, off)
    w = swap_id(v)
    if w != v: struct.pack_into('<I', buf, off, w)


def fix_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REF_TYPES: fix_u32(buf, off + 4)


def fix_type_strings(buf, off):  # ResStringPool: offsets of entries A-1 and B-1 swap
    count, = struct.unpack_from('<I', buf, off + 8)
    hsz, = struct.unpack_from('<H', buf, off + 2)
    n = max(A, B)
    if count < n: raise SystemExit('type string pool has %d types, need %d' % (count, n))
    ia, ib = off + hsz + 4 * (A - 1), off + hsz + 4 * (B - 1)
    va, vb = buf[ia:ia + 4], buf[ib:ib + 4]
    buf[ia:ia + 4], buf[ib:ib + 4] = vb, va


def fix_type_chunk(buf, off):
    hsz, size = struct.unpack_from('<HI', buf, off + 2)
    tid = buf[off + 8]
    buf[off + 8] = B if tid == A else A if tid == B else tid
    flags = buf[off + 9]
    count, start = struct.unpack_from('<II', buf, off + 12)
    sparse = flags & 0x01
    for i in range(count):
        if sparse:
            idx, o16 = struct.unpack_from('<HH', buf, off + hsz + 4 * i)
            eo = o16 * 4
        else:
            eo, = struct.unpack_from('<I', buf, off + hsz + 4 * i)
            if eo == 0xffffffff: continue
        e = off + start + eo
        esz, eflags = struct.unpack_from('<HH', buf, e)
        if eflags & 0x0001:  # complex: parent, count, maps
            fix_u32(buf, e + 8)
            n, = struct.unpack_from('<I', buf, e + 12)
            m = e + esz
            for _ in range(n):
                fix_u32(buf, m)
                fix_value(buf, m + 4)
                m += 12
        else:
            fix_value(buf, e + esz)


def fix_arsc(data):
    buf = bytearray(data)
    typ, hsz, size = struct.unpack_from('<HHI', buf, 0)
    assert typ == 0x0002
    off = hsz
    while off < size:
        ctyp, chsz, csz = struct.unpack_from('<HHI', buf, off)
        if ctyp == 0x0200:
            pid, = struct.unpack_from('<I', buf, off + 8)
            if pid == 0x7f:
                type_strings, = struct.unpack_from('<I', buf, off + 8 + 4 + 256)
                fix_type_strings(buf, off + type_strings)
                p = off + chsz
                while p < off + csz:
                    t2, h2, s2 = struct.unpack_from('<HHI', buf, p)
                    if t2 == 0x0202:  # type spec
                        tid = buf[p + 8]
                        buf[p + 8] = B if tid == A else A if tid == B else tid
                    elif t2 == 0x0201:
                        fix_type_chunk(buf, p)
                    p += s2
        off += csz
    return bytes(buf)


def fix_xml(data):
    buf = bytearray(data)
    typ, hsz, size = struct.unpack_from('<HHI', buf, 0)
    if typ != 0x0003: return data
    off = hsz
    while off < min(size, len(buf)):
        ctyp, chsz, csz = struct.unpack_from('<HHI', buf, off)
        if ctyp == 0x0180:  # resource map
            for p in range(off + chsz, off + csz, 4): fix_u32(buf, p)
        elif ctyp == 0x0102:  # start element
            ext = off + chsz
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                fix_value(buf, ext + astart + i * asize + 12)
        elif ctyp == 0x0104:  # cdata
            fix_value(buf, off + chsz + 4)
        if csz == 0: break
        off += csz
    return bytes(buf)


def main():
    apk, rdir = sys.argv[1], sys.argv[2]
    tmp = apk + '.swap'
    with zipfile.ZipFile(apk) as zi, zipfile.ZipFile(tmp, 'w') as zo:
        for info in zi.infolist():
            d = zi.read(info)
            if info.filename == 'resources.arsc': d = fix_arsc(d)
            elif info.filename.endswith('.xml') and d[:2] == b'\x03\x00': d = fix_xml(d)
            zo.writestr(info, d)
    os.replace(tmp, apk)
    pat = re.compile(r'0x7f([0-9a-f]{2})([0-9a-f]{4})')
    sub = lambda m: '0x7f%02x%s' % (swap_id(0x7f000000 | int(m.group(1), 16) << 16) >> 16 & 0xff, m.group(2))
    for dp, dn, fn in os.walk(rdir):
        for f in fn:
            if f == 'R.java':
                p = os.path.join(dp, f)
                s = open(p).read()
                open(p, 'w').write(pat.sub(sub, s))


if __name__ == '__main__':
    main()
