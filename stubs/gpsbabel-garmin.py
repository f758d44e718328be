#!/usr/bin/env python3
"""Stand-in for a Garmin GPS on a serial/USB port, as the GPS viewer (gpsviewer/GPSDevice) reaches
it through gpsbabel. Only the device is replaced: this wrapper runs Debian's real gpsbabel
(apt-get install gpsbabel) with the same arguments, except that where the command names the device
(-i garmin -f PORT, -o garmin -F PORT) gpsbabel reads or writes the device's memory instead: GPX
files in a folder, tracks.gpx, waypoints.gpx and routes.gpx for -t, -w and -r. Reading gives
what is in memory (gpsbabel's filters such as -x track,name=... work as on a device); writing
adds the sent tracks, waypoints or routes to the memory, as a GPS stores what it receives (a sent
waypoint replaces a stored one of the same name).

The memory folder: the port itself if it names a folder, otherwise stubs/garmin-memory/ beside
this script (made on first use). Other device types than "garmin" go to gpsbabel unchanged.

Setting: Settings > GPS device: the second choice (gpsbabel, gpsdevice=1); then in the GPS viewer's
         device window: gpsbabel path (babelPath) = /path/to/stubs/gpsbabel-garmin.py, device "garmin",
         port (babelPort) = /dev/ttyUSB0 or a memory folder.
         The real gpsbabel is taken from $GPSBABEL, else "gpsbabel" on the PATH.
"""
import os
import shutil
import subprocess
import sys

DEVICE = "garmin"
KINDS = {"-t": "tracks", "-w": "waypoints", "-r": "routes"}
EMPTY = '<?xml version="1.0" encoding="UTF-8"?>\n<gpx version="1.1" creator="Garmin GPS stand-in" ' \
        'xmlns="http://www.topografix.com/GPX/1/1"/>\n'


def memory_file(port, kind):
    folder = port if os.path.isdir(port) else os.path.join(os.path.dirname(os.path.abspath(__file__)),
                                                           "garmin-memory")
    os.makedirs(folder, exist_ok=True)
    path = os.path.join(folder, kind + ".gpx")
    if not os.path.exists(path):
        with open(path, "w") as f:
            f.write(EMPTY)
    return path


def main(argv):
    babel = os.environ.get("GPSBABEL") or shutil.which("gpsbabel")
    if not babel or os.path.abspath(babel) == os.path.abspath(__file__):
        print("gpsbabel is not installed (apt-get install gpsbabel)")
        return 1
    kind = next((KINDS[a] for a in argv if a in KINDS), "waypoints")  # gpsbabel's default is waypoints
    args = []
    stored = None   # memory file that receives the output
    fmt_in = fmt_out = None
    i = 0
    while i < len(argv):
        a = argv[i]
        value = argv[i + 1] if i + 1 < len(argv) else None
        if a == "-i":
            fmt_in = value
            args += ["-i", "gpx" if value == DEVICE else value]
            i += 2
        elif a == "-o":
            fmt_out = value
            args += ["-o", "gpx" if value == DEVICE else value]
            i += 2
        elif a == "-f" and fmt_in == DEVICE:
            args += ["-f", memory_file(value, kind)]
            i += 2
        elif a == "-F" and fmt_out == DEVICE:
            stored = memory_file(value, kind)
            args += ["-F", stored + ".new"]
            i += 2
        else:
            args.append(a)
            i += 1
    if stored:
        flags = [a for a in argv if a in KINDS]
        if kind == "waypoints":
            # a received waypoint replaces the stored one of the same name
            at = args.index("-o")
            args = args[:at] + ["-i", "gpx", "-f", stored, "-x", "duplicate,shortname"] + args[at:]
        else:
            # what the device holds comes first, then what is sent
            args = flags + ["-i", "gpx", "-f", stored] + args
    result = subprocess.run([babel] + args)
    if stored:
        if result.returncode == 0:
            os.replace(stored + ".new", stored)
        elif os.path.exists(stored + ".new"):
            os.remove(stored + ".new")
    return result.returncode


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
