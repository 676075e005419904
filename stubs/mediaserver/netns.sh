#!/bin/bash
# Network namespace for the stand-in media server's locator (needs root). The client's locator turns
# multicast loopback off, so it finds only servers on another host: this makes one on this machine.
#   bash stubs/mediaserver/netns.sh up     namespace ixvitix-stand-in, veth pair 10.211.0.1 (here) - 10.211.0.2 (there)
#   ip netns exec ixvitix-stand-in bash stubs/mediaserver/run.sh --locator true --bind 0.0.0.0
#   bash stubs/mediaserver/netns.sh down
set -e
NS=ixvitix-stand-in
case "$1" in
  up)
    ip netns list | grep -qw "$NS" && exit 0
    ip netns add "$NS"
    ip link add ixv-host type veth peer name ixv-stand-in
    ip link set ixv-stand-in netns "$NS"
    ip addr add 10.211.0.1/24 dev ixv-host
    ip link set ixv-host up
    ip netns exec "$NS" ip addr add 10.211.0.2/24 dev ixv-stand-in
    ip netns exec "$NS" ip link set ixv-stand-in up
    ip netns exec "$NS" ip link set lo up
    ip netns exec "$NS" ip route add 224.0.0.0/4 dev ixv-stand-in ;;
  down)
    ip netns del "$NS" 2>/dev/null || true
    ip link del ixv-host 2>/dev/null || true ;;
  *) echo "usage: $0 up|down" >&2; exit 2 ;;
esac
