#!/usr/bin/env python3
"""Numeric resource ids that the code keeps as literals (tables such as app.resources.StringResources)
must stay the ids aapt gives. Reads every int literal 0x7fTTxxxx the sources assign to a name, finds
the resource type TT stands for (by the names the first aapt pass put in R), and writes
<public type name id/> for each such resource that exists. View ids are pinned in res/values/public.xml.
Debian's aapt (v1) gives type 0x01 to attr and to nothing else, so attrs and the type the code keeps
at 0x01 (anim) can't keep their numbers.
usage: res-pins.py SRC_DIR R_JAVA OUT_XML"""
import collections, os, re, sys
src, rjava, out = sys.argv[1:4]
r = collections.defaultdict(set)
cur = None
for line in open(rjava, encoding='utf-8'):
    m = re.match(r'\s*public static (?:final )?class (\w+) \{', line)
    if m:
        cur = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)=0x', line)
    if m and cur:
        r[cur].add(m.group(1))
lit = re.compile(r'\b(\w+)\s*=\s*(0x7[fF][0-9a-fA-F]{6}|21[34]\d{7})\b')
found = {}
for d, _, fs in os.walk(src):
    for f in fs:
        if f.endswith('.java') or f.endswith('.kt'):
            for m in lit.finditer(open(os.path.join(d, f), encoding='utf-8', errors='replace').read()):
                v = int(m.group(2), 0)
                if v >> 24 == 0x7f and not m.group(1)[0].isdigit():
                    found[(m.group(1), v)] = True
votes = collections.defaultdict(collections.Counter)
for name, v in found:
    for t, names in r.items():
        if name in names:
            votes[(v >> 16) & 0xff][t] += 1
types = {b: c.most_common(1)[0][0] for b, c in votes.items() if c}
pins = {}
for name, v in found:
    t = types.get((v >> 16) & 0xff)
    if t and t not in ('id', 'attr') and types.get(0x01) != t and name in r[t]:
        pins[(t, name)] = v
# R names a style Base.CardView as Base_CardView: find the name as the resources write it
styles = {}
for d, _, fs in os.walk(os.path.dirname(os.path.dirname(out)) + '/../aar'):
    for f in fs:
        if f.endswith('.xml') and '/values' in d:
            for m in re.finditer(r'<style name="([^"]+)"', open(os.path.join(d, f), encoding='utf-8', errors='replace').read()):
                styles[m.group(1).replace('.', '_')] = m.group(1)
pins = {(t, styles.get(n, n) if t == 'style' else n): v for (t, n), v in pins.items()}
with open(out, 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, name), v in sorted(pins.items(), key=lambda x: x[1]):
        f.write(f'    <public type="{t}" name="{name}" id="0x{v:08x}"/>\n')
    f.write('</resources>\n')
print('res-pins:', {'0x%02x' % b: t for b, t in sorted(types.items())}, len(pins), 'pinned')
