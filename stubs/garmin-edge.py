#!/usr/bin/env python3
"""Stand-in for a Garmin Edge (705, 800) or Fenix plugged in as USB mass storage, as the GPS viewer
(gpsviewer/GPSEdgeDevice) and the web upload (web/HTTPDevice) read and write it: this script lays
out the device's folder tree in a folder and can put recorded rides into its history.

  DIR/Garmin/History      Edge 705: recorded rides, *.tcx          (import)
  DIR/Garmin/Courses      Edge 705: courses, *.tcx                 (export course)
  DIR/Garmin/Activities   Edge 800: recorded rides, *.fit          (import)
  DIR/Garmin/ACTIVITY     Fenix:    recorded rides, *.fit          (import)
  DIR/Garmin/NewFiles     Edge 800 / Fenix: courses, *.tcx         (export course)
  DIR/Garmin/GPX          routes and waypoints, *.gpx              (export route, waypoints; import waypoints)

Make:    python3 stubs/garmin-edge.py DIR [--model edge705|edge800|fenix] [--rides N]
         [--lat 49.87 --lon 8.65]
         --rides N records N rides (a loop around the position, altitudes from the terrain of
         stubs/geonames.py, pulse and cadence) into the history, as .tcx for the Edge 705 and as
         .fit for the others; the files are written by Debian's gpsbabel (apt-get install gpsbabel).
Setting: Settings > GPS device: the first choice (mass storage, gpsdevice=0), PC folder (gpspcdrive) = DIR
"""
import argparse
import datetime
import math
import os
import shutil
import subprocess
import sys
import tempfile

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from geonames import terrain  # noqa: E402

MODELS = {
    # history folder, course folder, file type of the history
    "edge705": ("History", "Courses", "gtrnctr,course=0", "tcx"),
    "edge800": ("Activities", "NewFiles", "garmin_fit", "fit"),
    "fenix": ("ACTIVITY", "NewFiles", "garmin_fit", "fit"),
}


def ride_gpx(lat, lon, start, number):
    """A recorded loop of about 12 km around the position, one point every 10 seconds."""
    radius = 0.017 + 0.004 * number  # degrees of latitude
    points = []
    steps = 180
    for i in range(steps + 1):
        a = 2 * math.pi * i / steps
        plat = lat + radius * math.sin(a)
        plon = lon + radius * math.cos(a) / math.cos(math.radians(lat)) - radius / math.cos(math.radians(lat))
        ele = max(0.0, terrain(plat, plon))
        time = start + datetime.timedelta(seconds=10 * i)
        hr = int(120 + 25 * math.sin(3 * a) + 10 * math.sin(a * 7))
        cad = int(85 + 8 * math.cos(5 * a))
        points.append('<trkpt lat="%.6f" lon="%.6f"><ele>%.1f</ele><time>%s</time><extensions>'
                      '<gpxtpx:TrackPointExtension><gpxtpx:hr>%d</gpxtpx:hr><gpxtpx:cad>%d</gpxtpx:cad>'
                      '</gpxtpx:TrackPointExtension></extensions></trkpt>'
                      % (plat, plon, ele, time.strftime("%Y-%m-%dT%H:%M:%SZ"), hr, cad))
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<gpx version="1.1" creator="Garmin Edge stand-in" '
            'xmlns="http://www.topografix.com/GPX/1/1" '
            'xmlns:gpxtpx="http://www.garmin.com/xmlschemas/TrackPointExtension/v1">\n'
            '<trk><name>%s</name><trkseg>\n%s\n</trkseg></trk></gpx>\n'
            % (start.strftime("%Y-%m-%d %H:%M:%S"), "\n".join(points)))


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("dir")
    parser.add_argument("--model", choices=sorted(MODELS), default="edge705")
    parser.add_argument("--rides", type=int, default=0)
    parser.add_argument("--lat", type=float, default=49.87)
    parser.add_argument("--lon", type=float, default=8.65)
    args = parser.parse_args()

    history, courses, fmt, ext = MODELS[args.model]
    garmin = os.path.join(args.dir, "Garmin")
    for sub in (history, courses, "GPX"):
        os.makedirs(os.path.join(garmin, sub), exist_ok=True)
    if args.rides > 0:
        babel = shutil.which("gpsbabel")
        if not babel:
            sys.exit("rides need gpsbabel (apt-get install gpsbabel)")
        day = datetime.datetime.now(datetime.timezone.utc).replace(hour=9, minute=0, second=0, microsecond=0)
        for n in range(args.rides):
            start = day - datetime.timedelta(days=args.rides - n)
            name = os.path.join(garmin, history, start.strftime("%Y-%m-%d-%H-%M-%S") + "." + ext)
            with tempfile.NamedTemporaryFile("w", suffix=".gpx", delete=False) as gpx:
                gpx.write(ride_gpx(args.lat, args.lon, start, n))
            try:
                subprocess.run([babel, "-t", "-i", "gpx", "-f", gpx.name, "-o", fmt, "-F", name], check=True)
            finally:
                os.remove(gpx.name)
            print("recorded", name)
    print("Garmin %s folder tree in %s; set the PC drive (gpspcdrive) to %s"
          % (args.model, garmin, os.path.abspath(args.dir)))


if __name__ == "__main__":
    main()
